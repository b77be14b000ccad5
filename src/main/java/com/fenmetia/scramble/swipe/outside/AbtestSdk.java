/*
 * Fetches A/B test configurations, one test id per request, and caches the chosen values in the
 * "WordAce" preferences. Each fetch method calls requestAbtest with an AbtestCallback subclass.
 * requestAbtest builds user info and the request, hands the request to the callback for finishing
 * and retries, and starts it. onResponse parses the reply and passes the cfgs array and ids to
 * onDataReceived, where each subclass writes preferences and usually reports an id to
 * StatisticsUploader. The two getters serve volatile static choices and load them from preferences
 * while they hold -1.
 */
package com.fenmetia.scramble.swipe.outside;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.cpcphone.abtestcenter.AbtestRequest;
import com.cpcphone.abtestcenter.exception.AbtestException;
import com.cs.utils.net.request.THttpRequest;
import com.fenmetia.scramble.swipe.GameApplication;
import com.fenmetia.scramble.swipe.statistics.StatisticsUploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AbtestSdk {
    public final static String TAG = AbtestSdk.class.getSimpleName();
    /**
     * Sent in every request by buildRequest, together with platformId.
     */
    public static int productId = 277;
    public static int platformId = 370;

    private static String adLayoutKey = "ad_layout";
    private static String sortKey = "sort";
	private static String timeSplitKey = "time_split";
    private static String videoSourceKey = "video_source";
    private static String videoIdKey = "video_id";

    /**
     * Counts the fetchVideoChoices requests made in this process; the guard lets at most three
     * through.
     */
    private static int videoFetchCount;
    /**
     * -1 means not yet known in this process. A fetch sets it, or the getter loads it from
     * preferences.
     */
    private static volatile int interstitialWildChoice = -1;
    private static volatile int subscriptionWildSwitch = -1;
    private static int[] defaultTestIds = {178};

    /**
     * Stores one preference for each config that has video_source, under "video_id_prefix" plus
     * the source, with the video_id string as the value (empty when absent). For example,
     * {"video_source":"2","video_id":"ab"} writes video_id_prefix2 = ab. An empty cfgs array
     * writes and uploads nothing, and sources missing from a reply keep their stored prefix.
     */
    public static void fetchVideoPrefixes(final Context context, final String country) {
        requestAbtest(context, 376, country, new AbtestCallback() {
            @Override
            protected void onDataReceived(JSONArray cfgs, int filterId, int abtestId) throws JSONException {
                SharedPreferences.Editor editor = context.getSharedPreferences("WordAce", Context.MODE_PRIVATE).edit();
                int size = cfgs.length();
                if (size <= 0) { // 服务器无数据
                    return;
                }

                StatisticsUploader.getInstance(context).uploadBasicInfo(GameApplication.isNewUser(), abtestId);

                for (int i = 0; i < size; i++) {
                    JSONObject obj = (JSONObject) cfgs.opt(i);
                    if (obj == null || !obj.has(videoSourceKey)) {
                        continue;
                    }
                    String videoSource = obj.optString(videoSourceKey);
                    String videoPrefix = obj.optString(videoIdKey);
                    editor.putString("video_id_prefix" + videoSource, videoPrefix);
                }
                editor.commit();
            }
        });
    }

    /**
     * Skips the request when the country is empty or three requests have already run.
     * videoFetchCount goes 0, 1, 2, 3, so the fourth call sees 3 > 2 and returns.
     */
    public static void fetchVideoChoices(final Context context, final String country) {
        if (videoFetchCount > 2 || TextUtils.isEmpty(country)) {
            return;
        }
        videoFetchCount++;
        requestAbtest(context, 178, country, new AbtestCallback() {
            @Override
            protected void onDataReceived(JSONArray cfgs, int filterId, int abtestId) throws JSONException {
                SharedPreferences.Editor editor = context.getSharedPreferences("WordAce", Context.MODE_PRIVATE).edit();
                int size = cfgs.length();
                if (size <= 0) { // 服务器无数据
                    // An empty reply clears video_choices to an empty string instead of keeping
                    // the old value.
                    editor.putString("video_choices", "");
                    editor.commit();
                    return;
                }

                StatisticsUploader.getInstance(context).uploadBasicInfo(GameApplication.isNewUser(), abtestId);

                JSONObject first = (JSONObject) cfgs.opt(0);
                StringBuffer choice = new StringBuffer();
                int i = 0;
                // Collects sort1, sort2, … from the first config only and stops at the first
                // missing key. For example, sort1=a, sort2=b, sort4=d yields "a,b".
                while (true) {
                    String key = sortKey + (i + 1);
                    if (first.has(key)) {
                        if (choice.length() > 0) {
                            choice.append(',');
                        }
                        choice.append(first.optString(key));
                    } else {
                        break;
                    }
                    i++;
                }
                editor.putString("video_choices", choice.toString());
                // MainProcessService reads this abtest_id for its periodic statistics upload.
                editor.putInt("abtest_id", abtestId);
                editor.commit();
            }
        });
    }

    /**
     * Stores time_split from the first config as bot_banner_reload_delay, or -1 when there is no
     * config or no such key. It writes only when the value differs from the stored one (a missing
     * entry counts as -1), using the asynchronous apply.
     */
    public static void fetchBannerReloadDelay(final Context context, final String country) {
        requestAbtest(context, 385, country, new AbtestCallback() {
            @Override
            protected void onDataReceived(JSONArray cfgs, int filterId, int abtestId) throws JSONException {
                int splitTime = -1;
                if (cfgs.length() > 0) {
                    JSONObject obj = (JSONObject) cfgs.opt(0);
                    if (obj.has(timeSplitKey)) {
                        splitTime = obj.getInt(timeSplitKey);
                    }
                }
                SharedPreferences sp = context.getSharedPreferences("WordAce", Context.MODE_PRIVATE);
                int old = sp.getInt("bot_banner_reload_delay", -1);
                if (splitTime != old) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("bot_banner_reload_delay", splitTime);
                    editor.apply();
                }
            }
        });
    }

    /**
     * Each request carries a single test id. The callback receives the request before start so
     * that onResponse can finish it and schedule retries. A start failure goes to onError, which
     * does nothing unless overridden, and no callback here overrides it.
     */
    public static void requestAbtest(Context context, int testId, String country, AbtestCallback callback) {
        AbtestInfo info = buildUserInfo(context);
        int[] ids = new int[] {testId};
        AbtestRequest request = buildRequest(context, ids, country, info);
        callback.setRequest(request);
        try {
            request.start(callback);
        } catch (AbtestException exception) {
            callback.onError(exception);
            exception.printStackTrace();
        }
    }

    public static void fetchInterstitialWild(final Context context, String country) {
        requestAbtest(context, 548, country, new AbtestCallback() {
            @Override
            protected void onDataReceived(JSONArray cfgs, int filterId, int abtestId) throws JSONException {
                Log.i(TAG, "filterid = " + filterId + " abtestid = " + abtestId + "backgrounds cfgs = " + cfgs);
                SharedPreferences sp = context.getSharedPreferences("WordAce", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                if (cfgs.length() <= 0) { // 服务器无数据
                    return;
                }
                // Only the first config counts. If cfg_id or function_choice is missing, getInt
                // throws into onJsonError before anything is written.
                JSONObject obj = (JSONObject) cfgs.opt(0);
                int configId = obj.getInt("cfg_id");
                interstitialWildChoice = obj.getInt("function_choice");
                // The config id is stored only when the choice differs from the stored one, so a
                // first fetched choice (nothing stored gives -1) is always kept.
                int old = sp.getInt("interstitial_wild", -1);
                if (interstitialWildChoice != old) {
                    editor.putInt("interstitial_wild", interstitialWildChoice);
                    editor.putInt("interstitial_wild_abconfig_id", configId);
                    editor.commit();
                }
                // The config id is uploaded on every non-empty reply, whether or not the choice
                // changed.
                StatisticsUploader.getInstance(context).uploadBasicInfo(GameApplication.isNewUser(), configId);
            }
        });

    }

    @Keep
    public static boolean isInterstitialWild(Context context) {
        // With nothing stored, the default of 1 makes the answer true; only a stored or fetched 0
        // returns false.
        if (interstitialWildChoice == -1) {
            SharedPreferences sp = context.getSharedPreferences("WordAce", Context.MODE_PRIVATE);
            interstitialWildChoice = sp.getInt("interstitial_wild", 1);
        }
        return interstitialWildChoice != 0;
    }

    public static void fetchSubscriptionWild(final Context context, String country) {
        requestAbtest(context, 605, country, new AbtestCallback() {
            @Override
            protected void onDataReceived(JSONArray cfgs, int filterId, int abtestId) throws JSONException {
                Log.i(TAG, "filterid = " + filterId + " abtestid = " + abtestId + "backgrounds cfgs = " + cfgs);
                SharedPreferences sp = context.getSharedPreferences("WordAce", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                if (cfgs.length() <= 0) { // 服务器无数据
                    return;
                }
                JSONObject obj = (JSONObject) cfgs.opt(0);
                int configId = obj.getInt("cfg_id");
                subscriptionWildSwitch = obj.getInt("function_switch");
                // A missing stored value reads as 0 here, so a first fetched switch of 0 is not
                // written and its config id is not stored.
                int old = sp.getInt("subscription_wild", 0);
                if (subscriptionWildSwitch != old) {
                    editor.putInt("subscription_wild", subscriptionWildSwitch);
                    editor.putInt("subscription_wild_abconfig_id", configId);
                    editor.commit();
                }
                StatisticsUploader.getInstance(context).uploadBasicInfo(GameApplication.isNewUser(), configId);
            }
        });

    }

    @Keep
    public static boolean isSubsShowUpOnStart(Context context) {
        // Nothing stored reads as 0, so only a switch of exactly 1 returns true.
        if (subscriptionWildSwitch == -1) {
            SharedPreferences sp = context.getSharedPreferences("WordAce", Context.MODE_PRIVATE);
            subscriptionWildSwitch = sp.getInt("subscription_wild", 0);
        }
        return subscriptionWildSwitch == 1;
    }

    /**
     * Combines fixed productId, platformId, channel and default country with the country argument
     * and the values from buildUserInfo.
     */
    private static AbtestRequest buildRequest(Context context, int[] ids, String country, AbtestInfo info) {
        return new AbtestRequest.Builder()
                .testIds(ids)
                .productId(productId)
                .platformId(platformId)
                .channel(10)
                .defaultCountry("US")
                .country(country)
                .entrance(AbtestRequest.Builder.Entrance.MAIN_PACKAGE)
                .upgradeDays(info.getUpgradeDays())
                .androidId(info.getAndroidId())
                .userType(info.getUserType())
                .build(context.getApplicationContext());
    }

    /**
     * The user type is 2 for a new user and 1 otherwise. If more than 86,400,000 ms (one day) has
     * passed since the stored timestamp, the whole-day count replaces the stored count and the
     * type becomes 1; for example, 302,400,000 ms is 3.5 days, floored to 3. With no stored
     * timestamp, delta is the whole current epoch time, so this branch runs. A count of 0 or less
     * becomes 1 and is saved back; the timestamp itself is not written here.
     */
    private static AbtestInfo buildUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("WordAce", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long timestamp = sp.getLong("long_abtest_upgrade_time", 0);
        int upgradeDays = sp.getInt("int_abtest_upgrade_time", 0);

        int userType = GameApplication.isNewUser() ? 2 : 1;
        long delta = now - timestamp;

        if (delta > 86400000L) {
            upgradeDays = (int) Math.floor(delta / 86400000f);
            userType  = 1;
        }
        if (upgradeDays <= 0) {
            upgradeDays = 1;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("int_abtest_upgrade_time", upgradeDays);
        editor.commit();

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new AbtestInfo(androidId, upgradeDays, userType);
    }

    /**
     * Base class for every fetch callback; subclasses only interpret cfgs in onDataReceived.
     */
    public static abstract class AbtestCallback implements AbtestRequest.ResultCallback {
        private AbtestRequest request;

        @Override
        public void onResponse(String response) {
            // The request is finished first, on every response including empty ones.
            if (request != null) {
                request.finish();
            }
            if (TextUtils.isEmpty(response)) {
                return;
            }

            JSONTokener tokener = new JSONTokener(response);
            try {
                JSONObject obj  = (JSONObject) tokener.nextValue();
                // Status 200 carries datas.infos, 400 is dropped, and any other status schedules a
                // retry.
                int status = (int) obj.opt("status");
                switch (status) {
                    case 200: // 服务器请求成功
                        JSONObject infos = (JSONObject) ((JSONObject) obj.opt("datas")).opt("infos");
                        JSONArray cfgsArray = (JSONArray) infos.opt("cfgs");
                        Object filterObj = infos.opt("filter_id");
                        // filter_id and abtest_id fall back to 0 when absent.
                        int filterId = filterObj == null ? 0 : (int)filterObj;
                        Object abtestIdObj = infos.opt("abtest_id");
                        int abtestId = abtestIdObj == null ? 0 : (int)abtestIdObj;

                        onDataReceived(cfgsArray, filterId, abtestId);
                        break;
                    case 400:
                        break;
                    default: // 其他情况应该重新请求
                        if (request != null) {
                            // Each such reply schedules another attempt, so retries continue for
                            // as long as the server keeps answering this way.
                            scheduleRetry(request);
                        }
                        break;
                }
            } catch (JSONException exception) {
                // Catches JSON failures from parsing and from onDataReceived alike; the default
                // handler does nothing.
                onJsonError(exception);
                exception.printStackTrace();
            }
        }

        private void setRequest(AbtestRequest task) {
            request = task;
        }

        /**
         * Restarts the same request with this callback after 70,000 ms via
         * GameApplication.postDelayed. A failure to start here is only printed and is not passed
         * to onError.
         */
        private void scheduleRetry(final AbtestRequest task) {
            GameApplication.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.start(AbtestCallback.this);
                    } catch (AbtestException exception) {
                        exception.printStackTrace();
                    }
                }
            }, 70000);
        }

        protected abstract void onDataReceived(JSONArray cfgs, int filterId, int abtestId) throws JSONException;

        protected void onJsonError(JSONException exception) {
        }

        protected void onError(AbtestException exception) {
        }

        @Override
        public void onRequestError(THttpRequest request, int responseCode) {
        }

        @Override
        public void onRequestError(THttpRequest request, String succInfo, int responseCode) {
        }
    }

    /**
     * Holds what buildUserInfo computes, for buildRequest to read.
     */
    private static class AbtestInfo {
        public String getAndroidId() {
            return androidId;
        }

        public int getUpgradeDays() {
            return upgradeDays;
        }

        public AbtestInfo(String androidId, int upgradeDays, int userType) {
            this.androidId = androidId;
            this.upgradeDays = upgradeDays;
            this.userType = userType;
        }

        public int getUserType() {
            return userType;
        }

        String androidId;
        int upgradeDays;
        int userType;
    }
}
