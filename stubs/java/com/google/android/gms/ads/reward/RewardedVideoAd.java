// Stand-in for Google Mobile Ads' rewarded video: loadAd makes it ready (or fails for an empty ad unit
// id or without network); show() plays nothing and reports opened, started, rewarded and closed.
// Every callback is posted on the main looper.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    static final int ERROR_INVALID_REQUEST = 1;
    static final int ERROR_NETWORK = 2;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Decides from the id and network alone and ignores request; Google Mobile Ads downloads an
     * ad.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        main.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onRewardedVideoAdFailedToLoad(ERROR_INVALID_REQUEST);
            } else if (!online()) {
                listener.onRewardedVideoAdFailedToLoad(ERROR_NETWORK);
            } else {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    /**
     * No video plays and onRewardedVideoAdLeftApplication never fires; Google Mobile Ads rewards
     * after playback.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        main.post(() -> listener.onRewardedVideoAdOpened());
        main.post(() -> listener.onRewardedVideoStarted());
        main.post(() -> listener.onRewarded(new RewardItem()));
        main.post(() -> listener.onRewardedVideoAdClosed());
    }

    private boolean online() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
