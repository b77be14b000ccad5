/*
 * Checks that ScaledFrameLayout sizes itself from its parent's height when widthFromHeight is set.
 * Attributes are given in design pixels and scaled by the measured height over designHeight.
 */
package com.fenmetia.scramble.swipe.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.fenmetia.scramble.swipe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScaledFrameLayoutTest {

    @Test
    public void widthAndPaddingFollowTheHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The attribute set describes a 1080 by 1920 design, a width of 1080 design pixels taken
        // from height, and a left padding of 54 design pixels.
        ScaledFrameLayout layout = new ScaledFrameLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.designWidth, "1080")
                .addAttribute(R.attr.designHeight, "1920")
                .addAttribute(R.attr.widthFromHeight, "1080")
                .addAttribute(R.attr.paddingLeftByWidth, "54")
                .build());
        // Measuring at 960 high gives a scale of 960 / 1920 = 0.5. The width becomes 1080 × 0.5 =
        // 540, ignoring the exact 1000 offered, and the padding becomes 54 × 0.5 = 27.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        assertEquals(540, layout.getMeasuredWidth());
        assertEquals(27, layout.getPaddingLeft());
    }
}
