// Stand-in for Facebook Audience Network's banner view: a plain placeholder, a coloured bar with the
// word "Ad" of the banner size's height, that reports a click to the ad SDK that made it.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    /**
     * Shows at once, with no placement id or loadAd; Audience Network's banner must load first.
     */
    public AdView(Context context, AdSize size, final Runnable onClick) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF3B5998);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(size.getHeight() * context.getResources().getDisplayMetrics().density)));
        setOnClickListener(v -> onClick.run());
    }
}
