/*
 * Scales view size and padding from design units to the measured size. readAttributes loads the
 * design width and height (default 1080 by 1920), the aspect settings and the per-side padding,
 * with 0 meaning unused for each of those. applyScaledPadding then turns these into pixel padding
 * on the view and rewritten measure specs. The host reads those specs back through
 * getLastWidthSpec and getLastHeightSpec.
 */
package com.fenmetia.scramble.swipe.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.fenmetia.scramble.swipe.R;

public class ScaledMeasureHelper {
    int designWidth, designHeight;
    int widthFromHeight, heightFromWidth;
    int paddingLeftByHeight, paddingRightByHeight, paddingTopByHeight, paddingBottomByHeight;
    int paddingLeftByWidth, paddingRightByWidth, paddingTopByWidth, paddingBottomByWidth;

    int lastWidthSpec, lastHeightSpec;

    public void readAttributes(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        // No default style is applied, so only attributes written on the view or in the theme
        // count.
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.ScaledMeasure, 0, 0);
        try {
            designWidth = a.getInt(R.styleable.ScaledMeasure_designWidth, 1080);
            designHeight = a.getInt(R.styleable.ScaledMeasure_designHeight, 1920);
            paddingLeftByWidth = a.getInt(R.styleable.ScaledMeasure_paddingLeftByWidth, 0);
            paddingRightByWidth = a.getInt(R.styleable.ScaledMeasure_paddingRightByWidth, 0);
            paddingTopByWidth = a.getInt(R.styleable.ScaledMeasure_paddingTopByWidth, 0);
            paddingBottomByWidth = a.getInt(R.styleable.ScaledMeasure_paddingBottomByWidth, 0);
            widthFromHeight = a.getInt(R.styleable.ScaledMeasure_widthFromHeight, 0);
            heightFromWidth = a.getInt(R.styleable.ScaledMeasure_heightFromWidth, 0);
            paddingLeftByHeight = a.getInt(R.styleable.ScaledMeasure_paddingLeftByHeight, 0);
            paddingRightByHeight = a.getInt(R.styleable.ScaledMeasure_paddingRightByHeight, 0);
            paddingTopByHeight = a.getInt(R.styleable.ScaledMeasure_paddingTopByHeight, 0);
            paddingBottomByHeight = a.getInt(R.styleable.ScaledMeasure_paddingBottomByHeight, 0);
        } catch (Exception e) {
        } finally {
            // The TypedArray is recycled even if reading fails. Any fields not yet read by then
            // keep their previous values.
            a.recycle();
        }
    }

    public void applyScaledPadding(View view, int widthMeasureSpec, int heightMeasureSpec) {
        // Work is redone only when the incoming specs differ from the cached ones.
        if (lastWidthSpec != widthMeasureSpec || lastHeightSpec != heightMeasureSpec) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            if (widthFromHeight > 0) {
                // Keeps the mode and replaces the size. For example, height 1600 with
                // widthFromHeight 960 and designHeight 1920 gives width 800.
                width = height * widthFromHeight / designHeight;
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.getMode(widthMeasureSpec));
            }
            if (heightFromWidth > 0) {
                // This uses the width from the step above when widthFromHeight is set, so both
                // settings can be chained.
                height = width * heightFromWidth / designWidth;
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.getMode(heightMeasureSpec));
            }

            // Each side takes the larger of its width-scaled and height-scaled values. For
            // example, paddingLeftByWidth 54 at width 720 and designWidth 1080 gives 36. If the
            // height-based value for that side is smaller, 36 is used.
            int paddingLeft = Math.max(
                    paddingLeftByWidth * width / designWidth,
                    paddingLeftByHeight * height / designHeight);
            int paddingRight = Math.max(
                    paddingRightByWidth * width / designWidth,
                    paddingRightByHeight * height / designHeight);
            int paddingTop = Math.max(
                    paddingTopByWidth * width / designWidth,
                    paddingTopByHeight * height / designHeight);
            int paddingBottom = Math.max(
                    paddingBottomByWidth * width / designWidth,
                    paddingBottomByHeight * height / designHeight);

            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        // Caches the adjusted specs, which the host passes on to its own measure.
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;
    }

    public int getLastWidthSpec() {
        return lastWidthSpec;
    }

    public int getLastHeightSpec() {
        return lastHeightSpec;
    }
}
