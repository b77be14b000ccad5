// Stand-in for Facebook Audience Network's AdChoices mark: a small "i" placeholder.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd ad) {
        this(context, ad, false);
    }

    /**
     * Ignores ad; clicks do nothing, unlike Audience Network's AdChoices link.
     */
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
        setText(expandable ? "i AdChoices" : "i");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
    }
}
