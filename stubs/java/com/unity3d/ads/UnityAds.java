// Stand-in for Unity Ads: initialize makes the "rewardedVideo" placement ready (or reports an error
// for an empty game id or without network); show() plays nothing and reports start and a completed
// finish, after which the placement is ready again. Every callback is posted on the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

    /**
     * Only COMPLETED here; Unity Ads also reports SKIPPED and ERROR.
     */
    public enum FinishState {
        COMPLETED
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED
    }

    private static final String PLACEMENT = "rewardedVideo";

    private static volatile IUnityAdsListener listener;
    private static volatile boolean ready;

    /**
     * Fetches no ads; Unity Ads downloads its ads before onUnityAdsReady.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        ready = false;
        final boolean online = online(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (gameId == null || gameId.isEmpty()) {
                listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "empty game id");
            } else if (!online) {
                listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "network unavailable");
            } else {
                ready = true;
                listener.onUnityAdsReady(PLACEMENT);
            }
        });
    }

    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity, String placementId) {
        if (!ready) return;
        ready = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onUnityAdsStart(placementId));
        main.post(() -> listener.onUnityAdsFinish(placementId, FinishState.COMPLETED));
        main.post(() -> {
            ready = true;
            listener.onUnityAdsReady(placementId);
        });
    }

    private static boolean online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
