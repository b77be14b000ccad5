/*
 * Wraps the Facebook rewarded video SDK as adapter index 5, with the same metadata id, stored
 * override, load guard and three-retry scheme as the AdMob adapter. Start is reported when show is
 * called, and completion counts as a rewarded close and starts the next load.
 */
package com.fenmetia.scramble.swipe.ad.reward;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.lang.ref.WeakReference;

public class FacebookRewardAdapter extends RewardAdapter implements RewardedVideoAdListener {

    private RewardedVideoAd rewardedVideoAd;
    private WeakReference<Context> contextRef;
    private RewardListener listener;
    private String videoId;

    public FacebookRewardAdapter(Context ctx, RewardListener rewardListener) {
        super();

        listener = rewardListener;
        contextRef = new WeakReference<>(ctx);
        initAd(contextRef.get());
    }

    @Override
    public boolean isReady() {
        return rewardedVideoAd != null ? rewardedVideoAd.isAdLoaded() : false;
    }

    @Override
    public void show() {
        rewardedVideoAd.show();
        // Start is reported right after the show call, not from an SDK callback.
        listener.onVideoStart(5, videoId);
    }

    @Override
    public void load() {
        if (rewardedVideoAd != null && !rewardedVideoAd.isAdLoaded() && !loading) {
            loading = true;
            rewardedVideoAd.loadAd();
        }
    }

    private void initAd(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            videoId = appInfo.metaData.getString("facebook.rewardedvideoid");
            SharedPreferences prefs = context.getSharedPreferences("WordAce", Context.MODE_PRIVATE);
            // A video_id_prefix5 value in preferences overrides the manifest id.
            videoId = prefs.getString("video_id_prefix5", videoId);
            rewardedVideoAd = new RewardedVideoAd(context, videoId);
            rewardedVideoAd.setAdListener(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRewardedVideoClosed() {

    }

    @Override
    public void onRewardedVideoCompleted() {
        // Completion is the only reward signal, since the close callback does nothing; loading
        // again afterward prepares an ad for the next request.
        listener.onVideoClosed(true, 5, videoId);
        load();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // As in the AdMob adapter, loading is cleared so the retry can start, and only the first
        // three failures in a row retry and report; onAdLoaded resets the count.
        loading = false;
        if (retryCount < 3) {
            load();
            ++retryCount;
            if (listener != null) {
                listener.onVideoError(5, adError.getErrorMessage());
            }
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        loading = false;
        retryCount = 0;
        listener.onVideoReady(5, videoId);
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
