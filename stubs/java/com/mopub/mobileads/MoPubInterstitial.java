// Stand-in for MoPub's full-screen ad: show() reports it shown and then dismissed, both posted on
// the main looper.
package com.mopub.mobileads;

import android.content.Context;

import standin.FullScreenAd;

public class MoPubInterstitial extends FullScreenAd {
    /**
     * show works unloaded here; MoPub needs load() first.
     */
    public MoPubInterstitial(Context context, Runnable onShown, Runnable onDismissed) {
        super(onShown, onDismissed);
    }
}
