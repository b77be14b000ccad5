/*
 * A FrameLayout whose size and padding scale against a design resolution given in XML. Attributes
 * are read once, in the constructor. Each measure pass then has ScaledMeasureHelper set the
 * padding and adjust the measure specs before FrameLayout measures.
 */
package com.fenmetia.scramble.swipe.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScaledFrameLayout extends FrameLayout {

    ScaledMeasureHelper measureHelper = new ScaledMeasureHelper();

    public ScaledFrameLayout(Context context) {
        this(context, null);
    }

    public ScaledFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaledFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        measureHelper.readAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding must be set before super.onMeasure, because FrameLayout subtracts it when it
        // measures the children.
        measureHelper.applyScaledPadding(this, widthMeasureSpec, heightMeasureSpec);
        // Passes the adjusted specs, so any width derived from height, or height derived from
        // width, is the size that FrameLayout measures to.
        super.onMeasure(measureHelper.getLastWidthSpec(), measureHelper.getLastHeightSpec());
    }
}
