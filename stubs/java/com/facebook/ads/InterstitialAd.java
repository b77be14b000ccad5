// Stand-in for Facebook Audience Network's full-screen ad: show() reports it shown and then
// dismissed, both posted on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Runnable onShown;
    private final Runnable onDismissed;

    public InterstitialAd(Context context, Runnable onShown, Runnable onDismissed) {
        this.onShown = onShown;
        this.onDismissed = onDismissed;
    }

    public void show() {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(onShown);
        main.post(onDismissed);
    }
}
