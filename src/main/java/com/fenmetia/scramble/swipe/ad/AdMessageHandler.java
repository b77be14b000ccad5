/*
 * Dispatches integer message codes from the host to the banner and reward-video managers, and logs
 * an event for many of them through the inherited statLogger. init must run before any message: it
 * builds the shared AdManager and RewardVideoManager singletons, registers this object as the
 * reward listener and creates refreshTask. release drops those singletons. The reward callbacks
 * read rewardLevel and rewardVideoLevelId, which the show-video message sets, so a trigger upload
 * and its later start upload carry the same level.
 */
package com.fenmetia.scramble.swipe.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cs.bd.ad.AdSdkApi;
import com.fenmetia.scramble.swipe.R;
import com.fenmetia.scramble.swipe.ad.reward.RewardListener;
import com.fenmetia.scramble.swipe.ad.reward.RewardVideoManager;
import com.fenmetia.scramble.swipe.network.AccountUtil;
import com.fenmetia.scramble.swipe.network.BillingHelper;
import com.fenmetia.scramble.swipe.network.EventHub;
import com.fenmetia.scramble.swipe.statistics.StatisticsUploader;

/**
 * Routes ad commands by msg.what to the ad and reward-video managers, and reports reward-video
 * callbacks as statistics events. Returns true only for handled codes; codes 20 and unknown codes
 * return false.
 */
public class AdMessageHandler extends BillingHelper implements RewardListener {

    AdManager adManager;
    RewardVideoManager rewardManager;
    /**
     * Created in init; when it runs it preloads a banner and marks the reload as scheduled.
     */
    private Runnable refreshTask;
    /**
     * Stays false until refreshTask has run, so only banner shows before that point arm the
     * delayed reload.
     */
    private boolean bannerReloadScheduled;
    private Runnable pendingTask = null;
    int rewardLevel; // 记录当前调用激励视频的关卡，用于上报统计
    /**
     * Level id to upload at the next video start; -1 means nothing is pending, and onVideoStart
     * sets it back after one upload.
     */
    int rewardVideoLevelId = -1;
    public static boolean mopubRefreshed = false;

    @Override
    public boolean handleMessage(Activity activity, Message msg) {
        // Starts true so each handled case only needs a break; case 20 and default clear it.
        boolean consumed = true;
        switch (msg.what) {
            case 4300:
                Log.d("ad_sdk", "handleMessage: 收到unity加载广告消息 ， " +
                        " msg.arg1 = " + msg.arg1);
                adManager.loadAd(msg.arg1);
                break;
            case 4301:
                Log.d("ad_sdk", "handleMessage: 收到unity展示广告消息 ， " +
                        " msg.arg1 = " + msg.arg1);
                adManager.showAd(msg.arg1, msg.arg2);
                break;
            case 4302:
                adManager.hideAd(msg.arg1);
                break;
            case 7: {
                Log.d("ad_sdk", "handleMessage: 向unity发送广告加载完成消息 ，  msg.arg1 = " + msg.arg1);
                statLogger.logEvent("AdManager", "HandleMessage", 4305, msg.arg1, msg.arg2, "");
                break;
            }
            case 8: {
                // A next module id of 0 or below skips the banner load, but the event is still
                // logged and reward videos still load.
                int nextModuleId = msg.arg2;
                if (nextModuleId > 0) {
                    adManager.loadAd(nextModuleId);
                }
                statLogger.logEvent("AdManager", "HandleMessage", 4306, msg.arg1, msg.arg2, "");
                rewardManager.loadAll();
                break;
            }
            case 9: {
                int nextModuleId = msg.arg2;
                if (nextModuleId > 0) {
                    adManager.loadAd(nextModuleId);
                }
                statLogger.logEvent("AdManager", "HandleMessage", 4307, msg.arg1, msg.arg2, "");
                break;
            }
            case 10: {
                Log.d("ad_sdk", "handleMessage: 收到unity展示BANNER广告消息 ， " +
                        " msg.arg1 = " + msg.arg1);
                if (!bannerReloadScheduled) {
                    SharedPreferences prefs = activity.getSharedPreferences(
                            "WordAce", Context.MODE_PRIVATE);
                    // The delay is in seconds, and a missing key gives -1, which skips scheduling;
                    // for example a stored 30 posts refreshTask with 30000.
                    int delay = prefs.getInt("bot_banner_reload_delay", -1);
                    Log.d("ad_sdk", "handleMessage: delay = " + delay);
                    if (delay >= 0) {
                        EventHub hub = EventHub.getInstance(activity);
                        // Removing before posting means repeated banner messages restart the wait
                        // rather than queueing refreshTask again.
                        hub.removeCallbacks(refreshTask);
                        hub.postDelayed(refreshTask, delay * 1000);
                    }
                }
                final FrameLayout container = hostActivity.findViewById(R.id.banner_container);
                final int moduleId = msg.arg1;
                // msg.obj must hold the banner View; the cast fails on anything else.
                final View bannerView = (View) msg.obj;
                // Clearing the container first also detaches bannerView if it was already shown
                // there, since Android refuses to add a view that still has a parent.
                container.removeAllViews();
                // Case 19 uses this tag to find the view and remove it.
                bannerView.setTag("Banner");
                container.addView(bannerView);
                // Height is read after the first layout pass, when it is no longer 0; the listener
                // removes itself, so the event is logged once per shown banner.
                bannerView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        bannerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        statLogger.logEvent("AdManager", "HandleMessage",
                                4306, moduleId, bannerView.getHeight(), "");
                    }
                });
                break;
            }
            case 19: {
                FrameLayout container = hostActivity.findViewById(R.id.banner_container);
                // Only the tagged banner is removed, and the event is logged even when no banner
                // is present.
                View view = container.findViewWithTag("Banner");
                if (view != null) {
                    container.removeView(view);
                }
                statLogger.logEvent("AdManager", "HandleMessage",
                        4307, msg.arg1, msg.arg2, "");
                break;
            }
            case 4303:
                // This case only reports readiness and never shows; when nothing is ready, a load
                // is tried only with a network connection.
                if (rewardManager.isAnyReady()) {
                    statLogger.logEvent("AdManager", "HandleMessage",
                            4308, msg.arg1, msg.arg2, "");
                } else {
                    if (AccountUtil.isNetworkAvailable(hostActivity)) {
                        rewardManager.loadAll();
                    }
                }
                break;
            case 4304:
                // Both values are kept for the reward callbacks: rewardLevel goes with every start
                // upload, and rewardVideoLevelId with just the next one.
                rewardLevel = msg.arg1;
                rewardVideoLevelId = msg.arg2;
                Log.d("StatisticsManager", "handleMessage: rewardVideoLevelID = " + rewardVideoLevelId);
                StatisticsUploader.getInstance(hostActivity).upload103Statistics("word_video_trigger_show", "", 0, rewardLevel + "");
                // Shows the first ready adapter in the manager's order; otherwise it loads when
                // online or tells the player to connect, and in those branches the trigger upload
                // gets no matching start.
                if (rewardManager.isAnyReady()) {
                    rewardManager.showAd();
                } else {
                    if (AccountUtil.isNetworkAvailable(hostActivity)) {
                        rewardManager.loadAll();
                    } else {
                        Toast.makeText(hostActivity, R.string.connect_network_alert, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 20:
                // The event code comes from msg.arg1 and its value from msg.arg2, with arg2 fixed
                // at 0 and msg.obj, which must not be null, as extra; the message still returns
                // false.
                reportEvent(msg.arg1, msg.arg2, 0, msg.obj.toString());
                consumed = false;
                break;
            case 15:
                // Comparing the constant against msg.obj also copes with a null obj. The toast
                // switch follows msg.arg1 both ways, while the SDK log can only be turned on here.
                if ("switch_ad_toast".equals(msg.obj)) {
                    AdManager.debugToast = msg.arg1 != 0;
                } else if ("enable_sdk_log:Ad_SDK".equals(msg.obj)) {
                    AdSdkApi.setEnableLog(true);
                }
                break;
            default:
                consumed = false;
        }
        return consumed;
    }


    @Override
    protected void init() {
        // Both getInstance calls build the singleton only the first time; RewardVideoManager keeps
        // the listener from that first call.
        adManager = AdManager.getInstance(hostActivity);
        rewardManager = RewardVideoManager.getInstance(hostActivity, this);
        rewardManager.loadAll();

        refreshTask = new Runnable() {
            @Override
            public void run() {
                Log.d("AD_SDK", "mopub刷新: 请求了mopub");
                AdManager.getInstance(hostActivity).preloadBanner();
                bannerReloadScheduled = true;
                mopubRefreshed = true;
            }
        };
        // Resetting both flags lets a fresh init schedule the banner reload again after release.
        bannerReloadScheduled = false;
        mopubRefreshed = false;
    }

    @Override
    protected void release() {
        // Dropping the singletons makes the next init construct new managers with this handler as
        // listener.
        AdManager.release();
        RewardVideoManager.reset();
    }

    @Override
    public void onVideoReady(int adapterId, @Nullable String placementId) {
        // null becomes an empty string so both uploads get a string; with no host activity nothing
        // is reported.
        if (placementId == null) {
            placementId = "";
        }
        if (hostActivity == null) {
            return;
        }
        StatisticsUploader.getInstance(
                hostActivity).upload103Statistics("word_video_ready", placementId,
                adapterId, "");

        statLogger.logEvent("AdManager", "HandleMessage", 4308,
                adapterId, 0, placementId);
    }

    @Override
    public void onVideoStart(int adapterId, @Nullable String placementId) {
        if (placementId == null) {
            placementId = "";
        }
        if (hostActivity == null) {
            return;
        }
        StatisticsUploader.getInstance(
                hostActivity).upload103Statistics("word_video_start", placementId,
                adapterId, rewardLevel + "");
        // The level id is uploaded once per show request, then set to -1 so later starts skip it.
        if (rewardVideoLevelId >= 0) {
            StatisticsUploader.getInstance(hostActivity).upload103Statistics("word_video_level", "", rewardVideoLevelId, "");
            rewardVideoLevelId = -1;
        }
        statLogger.logEvent("AdManager", "HandleMessage", 4309,
                adapterId, 0, placementId);
    }

    @Override
    public void onVideoClosed(boolean rewarded, int adapterId, @Nullable String placementId) {
        // rewarded is logged as 1 or 0; placementId is passed through as given, which may be null.
        statLogger.logEvent("AdManager", "HandleMessage", 4310,
                adapterId, rewarded ? 1 : 0, placementId);
    }

    @Override
    public void onVideoError(int adapterId, String errorMsg) {
        // Neither the adapter id nor the message is logged; every error logs the same code with
        // zero values.
        statLogger.logEvent("AdManager", "HandleMessage", 4311,
                0, 0, "");
    }

    public void reportEvent(int what, int arg1, int arg2, String extra) {
        statLogger.logEvent("AdManager", "HandleMessage", what, arg1, arg2, extra);
    }
}
