/*
 * Lets the children of a frame layout be limited to a rectangle set at runtime. Drawing is
 * unclipped until setClipRect is first called. After that, every later draw of the children is
 * clipped to the last rectangle given.
 */
package com.fenmetia.scramble.swipe.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ClipLayout extends FrameLayout {

    Rect clipRect;

    public ClipLayout(Context context) {
        this(context, null);
    }

    public ClipLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setClipRect(int l, int t, int r, int b) {
        if (clipRect == null) {
            clipRect = new Rect();
        }
        clipRect.set(l, t, r, b);
        // Forces a redraw, so the new rectangle takes effect without waiting for some other
        // change.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The save and restore pair confines the clip to the children's drawing, so it does not
        // carry over to anything drawn on the canvas afterwards.
        canvas.save();
        if (clipRect != null) {
            canvas.clipRect(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
        }
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
