/*
 * Wraps the AdMob rewarded video SDK as adapter index 4, reading its unit id from manifest
 * metadata with a stored override. Load results, starts and rewarded closes are reported to the
 * shared RewardListener, and a reward is remembered between onRewarded and the close callback.
 */
package com.fenmetia.scramble.swipe.ad.reward;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.ref.WeakReference;

public class AdmobRewardAdapter extends RewardAdapter implements RewardedVideoAdListener {

    private RewardedVideoAd rewardedVideoAd;
    private AdRequest adRequest;
    private WeakReference<Context> contextRef;
    private RewardListener listener;
    /**
     * Set by onRewarded and consumed by the close callback, so only a close after a granted reward
     * is reported.
     */
    private boolean rewardPending;
    private String videoId;

    public AdmobRewardAdapter(Context ctx, RewardListener rewardListener) {
        super();
        listener = rewardListener;
        contextRef = new WeakReference<>(ctx);
        // ctx is still strongly held here, so get() returns it.
        initAd(contextRef.get());
    }

    @Override
    public boolean isReady() {
        // Returns false when init failed and the ad object is null.
        return rewardedVideoAd != null ? rewardedVideoAd.isLoaded() : false;
    }

    @Override
    public void show() {
        Log.d("reward_video", "Admob video show");
        rewardedVideoAd.show();
    }

    @Override
    public void load() {
        // Skips when an ad is already loaded or a request is in flight, so repeated loadAll calls
        // do not stack requests.
        if (rewardedVideoAd != null && !rewardedVideoAd.isLoaded() && !loading) {
            loading = true;
            rewardedVideoAd.loadAd(videoId, adRequest);
        }
    }

    private void initAd(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A stored video_id_prefix4 value replaces the manifest id; the suffix matches this
            // adapter's index.
            videoId = appInfo.metaData.getString("admob.rewardedvideoid");
            SharedPreferences prefs = context.getSharedPreferences(
                    "WordAce", Context.MODE_PRIVATE);
            videoId = prefs.getString("video_id_prefix4", videoId);

            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            adRequest = new AdRequest.Builder().build();
            rewardedVideoAd.setRewardedVideoAdListener(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        loading = false;
        // A success resets the retry budget for later failures.
        retryCount = 0;
        listener.onVideoReady(4, videoId);
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {
        listener.onVideoStart(4, videoId);
        // Clearing here keeps a reward from an earlier view from being reported for this one.
        rewardPending = false;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (rewardPending) {
            listener.onVideoClosed(true, 4, videoId);
            rewardPending = false;
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewardPending = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // loading is cleared first so the retry passes load's guard. With retryCount at 0, 1 or 2,
        // a failure retries and reports the error code as a string; the fourth failure in a row
        // does neither.
        loading = false;
        if (retryCount < 3) {
            load();
            ++retryCount;
            if (listener != null) {
                listener.onVideoError(4, errorCode + "");
            }
        }
    }

}
