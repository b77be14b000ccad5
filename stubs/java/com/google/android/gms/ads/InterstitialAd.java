// Stand-in for Google Mobile Ads' full-screen ad: show() reports it opened and then closed, both
// posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Runnable onOpened;
    private final Runnable onClosed;

    public InterstitialAd(Context context, Runnable onOpened, Runnable onClosed) {
        this.onOpened = onOpened;
        this.onClosed = onClosed;
    }

    public void show() {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(onOpened);
        main.post(onClosed);
    }
}
