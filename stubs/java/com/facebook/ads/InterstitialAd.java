// Stand-in for Facebook Audience Network's full-screen ad: show() reports it shown and then
// dismissed, both posted on the main looper.
package com.facebook.ads;

import android.content.Context;

import standin.FullScreenAd;

public class InterstitialAd extends FullScreenAd implements Ad {
    /**
     * show works unloaded here; Audience Network needs loadAd first.
     */
    public InterstitialAd(Context context, Runnable onShown, Runnable onDismissed) {
        super(onShown, onDismissed);
    }
}
