/*
 * Keeps one AdHelper per module id and decides when each may load, show or hide. init sets up the
 * ad SDK once and then sets the static initialized flag that AdHelper's wait task polls, so
 * helpers created earlier simply wait. showAd throttles the full-screen modules with two
 * timestamps before delegating, and the first showAd for an unseen module only starts a load. A
 * single instance is kept statically until release.
 */
package com.fenmetia.scramble.swipe.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.params.ClientParams;
import com.cs.statistic.StatisticsManager;
import com.fenmetia.scramble.swipe.GameApplication;
import com.fenmetia.scramble.swipe.statistics.StatisticsUploader;

public class AdManager {

    private Context context;
    /**
     * Written only by init, after the SDK call returns; it is volatile so that AdHelper's wait
     * task sees the change.
     */
    static volatile boolean initialized;
    private static AdManager instance;
    /**
     * Epoch milliseconds of the last throttled show. The starting value of 61000 is far in the
     * past, so the first canShow passes because now minus 61000 is well over 60000.
     */
    public long fullTriggerTime = 61000;
    public long triggerTime = 61000;

    private boolean enabled = true;

    public static boolean debugToast = false; // debug

    private static volatile String googleAdId;

    /**
     * Keyed by module id; helpers are created on the first loadAd or showAd and reused afterwards.
     */
    private SparseArray<AdHelper> helpers = new SparseArray<AdHelper>();

    private AdManager(Context context) {
        this.context = context;
    }

    public synchronized static void init(Context context) {
        // Repeat calls return at once, so the SDK is set up only once. An ad id already stored by
        // setGoogleAdId is used instead of fetching one.
        if (initialized || context == null) return;

        AdSdkApi.setEnableLog(false);
        if(googleAdId == null)
            googleAdId = GameApplication.fetchAdvertisingId(context);

        context.getSharedPreferences("WordAce", Context.MODE_PRIVATE);

        AdSdkApi.initSDK(context, context.getPackageName(), StatisticsManager.getUserId(context.getApplicationContext()), googleAdId, "200", null);

        Log.d("DWM", "AdManager.initSdk: done, googleAdId=" + googleAdId);

        initialized = true;
    }

    public synchronized static void setGoogleAdId(Context context, String googleAdId_) {
        if(!GameApplication.isValidAdvertisingId(googleAdId_)) return;

        // An unchanged id is ignored. Before init the new id is only stored, and init later passes
        // it to the SDK.
        if(TextUtils.isEmpty(googleAdId_) || googleAdId_.equals(googleAdId)) return;

        Log.d("DWM", "AdManager.setGoogleAdId: googleAdId=" + googleAdId + " -> " + googleAdId_ + " sdkInit=" + initialized);

        googleAdId = googleAdId_;

        if(initialized) {
            AdSdkApi.setGoogleAdvertisingId(context, googleAdId);
        }
    }

    // 向广告 SDK 设置客户端参数
    public static void setClientParams(Context context, String channel, Integer useFrom) {
        SharedPreferences setting = context.getSharedPreferences("WordAce", Context.MODE_PRIVATE);

        // A missing key gives an install time of 0; useFrom must not be null, because toString is
        // called on it.
        long installTime = setting.getLong("long_abtest_upgrade_time", 0);
        ClientParams params = new ClientParams(channel, installTime, GameApplication.isNewUser());

        params.setUseFrom(useFrom.toString());

        AdSdkApi.setClientParams(context, params);
    }

    /**
     * Created lazily and not synchronized; the first caller's context is kept and given to every
     * helper.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    /**
     * The next getInstance builds a new manager with an empty helper map.
     */
    public static void release() {
        instance = null;
    }

    public void loadAd(int moduleId) {
        if (!enabled) return;

        AdHelper helper = helpers.get(moduleId);
        if (helper == null) {
            helper = new AdHelper(context, moduleId, 2);
            helpers.put(moduleId, helper);
        }

        // Type 0 requests without the restricted ad type set.
        helper.loadAd(0);
    }

    public void showAd(int moduleId, int nextModuleId) {
        if (!enabled) return;
        if(!canShow(moduleId)) return;

        // The timestamp is set before the helper is checked, so a call that only starts a load
        // still blocks the next show for 60 seconds.
        if(moduleId == 7917 || moduleId == 7920) {
            fullTriggerTime = System.currentTimeMillis();
        }
        else if(moduleId == 7919) {
            triggerTime = System.currentTimeMillis();
        }

        switch (moduleId) {
            case 7917:
                StatisticsUploader.getInstance(context).upload103Statistics("ad_full_trigger", "", "3");
                break;
            case 7918:
                StatisticsUploader.getInstance(context).upload103Statistics("ad_full_trigger", "", "5");
                break;
            case 7919:
                StatisticsUploader.getInstance(context).upload103Statistics("ad_full_trigger", "", "4");
                break;
            case 7920:
                StatisticsUploader.getInstance(context).upload103Statistics("ad_full_trigger", "", "2");
                break;
        }

        // With no helper yet, this call loads instead of showing; the ad appears only on a later
        // showAd, once data has arrived.
        AdHelper helper = helpers.get(moduleId);
        if (helper == null) {
            helper = new AdHelper(context, moduleId, 2);
            helpers.put(moduleId, helper);
            helper.loadAd(0);
        }
        else {
            helper.showAd(nextModuleId);
        }
    }

    // 同类全屏广告60秒内只展示一次
    boolean canShow(int moduleId) {
        // Modules 7917 and 7920 share one timestamp, so showing either one blocks both: after a
        // show at time t, calls before t+60000 return false. Module 7919 has its own timestamp,
        // and other modules are never throttled.
        if ((moduleId == 7917
                || moduleId == 7920)
                && System.currentTimeMillis() - fullTriggerTime < 60 * 1000) {
            return false;
        }

        if(moduleId == 7919
                && System.currentTimeMillis() - triggerTime < 60 * 1000) {
            return false;
        }

        return true;

    }

    public void hideAd(int moduleId) {

        if (!enabled) return;

        AdHelper helper = helpers.get(moduleId);
        if (helper != null) {
            helper.hideAd();
        }
    }

    public void preloadBanner() {
        // Does anything only after module 7916 has a helper; it hides the current banner and
        // reloads it with request type 1.
        AdHelper helper = helpers.get(7916);
        if(helper != null) {
            helper.hideAd();
            helper.loadAd(1);
        }
    }
}
