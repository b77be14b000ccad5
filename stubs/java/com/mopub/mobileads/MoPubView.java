// Stand-in for MoPub's banner view: a plain placeholder, a 50 dp coloured bar with the word "Ad",
// that reports a click to the ad SDK that made it.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class MoPubView extends TextView {

    /**
     * Shows at once with no ad unit id or loadAd, unlike MoPub.
     */
    public MoPubView(Context context, final Runnable onClick) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFFE64A19);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(50 * context.getResources().getDisplayMetrics().density)));
        setOnClickListener(v -> onClick.run());
    }
}
