// Stand-in for Google Mobile Ads' banner view: a plain placeholder, a coloured bar with the word "Ad"
// of the banner size's height, that reports a click to the ad SDK that made it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {

    /**
     * Shows at once with no ad unit id or loadAd, unlike Google Mobile Ads.
     */
    public AdView(Context context, AdSize size, final Runnable onClick) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFC107);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(size.getHeight() * context.getResources().getDisplayMetrics().density)));
        setOnClickListener(v -> onClick.run());
    }
}
