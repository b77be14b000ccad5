/*
 * Adapts the Unity Ads SDK as adapter index 1. It initialises the SDK once in the constructor and
 * forwards SDK events to the listener. load does nothing here, and readiness is asked of UnityAds
 * directly.
 */
package com.fenmetia.scramble.swipe.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.ref.WeakReference;

public class UnityRewardAdapter extends RewardAdapter {

    /**
     * Forwards each SDK event with adapter id 1 and a null placement, leaving out the placement id
     * the SDK supplies.
     */
    private class UnityAdsCallback implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {
            if (callback != null) {
                callback.onVideoReady(1, null);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            if (callback != null) {
                callback.onVideoStart(1, null);
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // Only a fully watched video on the rewardedVideo placement counts as a reward; any
            // other finish reports nothing.
            if (finishState == UnityAds.FinishState.COMPLETED && placementId.equals("rewardedVideo")) {
                if (callback != null) {
                    callback.onVideoClosed(true, 1, null);
                }
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            if (callback != null) {
                callback.onVideoError(1, message);
            }
        }
    }

    private UnityAdsCallback adsCallback = new UnityAdsCallback();
    private RewardListener callback;
    private WeakReference<Activity> activityRef;

    public UnityRewardAdapter(Context ctx, RewardListener rewardListener) {
        super();
        callback = rewardListener;
        // ctx must be an Activity; the cast throws otherwise.
        activityRef = new WeakReference<>((Activity) ctx);
        initUnity(activityRef.get());
    }

    @Override
    public boolean isReady() {
        // Asks the SDK without naming a placement.
        return UnityAds.isReady();
    }

    @Override
    public void show() {
        // Shows the rewardedVideo placement on the held activity.
        UnityAds.show(activityRef.get(), "rewardedVideo");
    }

    @Override
    public void load() {

    }

    private void initUnity(final Activity activity) {
        Log.d("reward_video", "init Unity SDK");
        try {
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // The manifest id is stored as an int and turned into a string, and a video_id_prefix1
            // value in preferences replaces it.
            String id = Integer.toString(appInfo.metaData.getInt("unity.rewardedvideoid"));
            SharedPreferences prefs = activity.getSharedPreferences(
                    "WordAce", Context.MODE_PRIVATE);
            id = prefs.getString("video_id_prefix1", id);
            Log.d("reward_video", "initUnity: ID = " + id);
            // The callback is passed at initialize and also set as the listener.
            UnityAds.initialize(activity, id, adsCallback);
            UnityAds.setListener(adsCallback);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
