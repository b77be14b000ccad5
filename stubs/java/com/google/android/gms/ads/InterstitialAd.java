// Stand-in for Google Mobile Ads' full-screen ad: show() reports it opened and then closed, both
// posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

import standin.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    /**
     * show works unloaded here; Google Mobile Ads needs loadAd first.
     */
    public InterstitialAd(Context context, Runnable onOpened, Runnable onClosed) {
        super(onOpened, onClosed);
    }
}
