// Stand-in for MoPub's full-screen ad: show() reports it shown and then dismissed, both posted on
// the main looper.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {
    private final Runnable onShown;
    private final Runnable onDismissed;

    public MoPubInterstitial(Context context, Runnable onShown, Runnable onDismissed) {
        this.onShown = onShown;
        this.onDismissed = onDismissed;
    }

    public void show() {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(onShown);
        main.post(onDismissed);
    }
}
