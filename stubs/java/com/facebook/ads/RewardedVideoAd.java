// Stand-in for Facebook Audience Network's rewarded video: loadAd makes it ready (or fails for an
// empty placement id or without network); show() plays nothing and reports the impression, the
// completed video and the close. Every callback is posted on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    private final Context context;
    private final String placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Fetches no ad; Audience Network downloads a video before onAdLoaded.
     */
    public void loadAd() {
        main.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onError(this, new AdError("empty placement id"));
            } else if (!online()) {
                listener.onError(this, new AdError("network unavailable"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    /**
     * No video plays and onAdClicked never fires; Audience Network plays the video before these
     * callbacks.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        main.post(() -> listener.onLoggingImpression(this));
        main.post(() -> listener.onRewardedVideoCompleted());
        main.post(() -> listener.onRewardedVideoClosed());
    }

    private boolean online() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
