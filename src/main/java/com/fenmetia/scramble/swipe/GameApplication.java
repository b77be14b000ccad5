/*
 * Sets up a two-process daemon as soon as the base context attaches, then in onCreate sets up GDPR
 * and, when the stored consent flag (default true) is set, starts the statistics, buy-channel,
 * Firebase, advertising-ID and ad SDKs. Static fields hold app-wide state: the advertising ID, buy
 * channel, new-user flag and readiness flags, several of them written on worker threads and read
 * by code posted to the main-thread handler. A changed buy channel arrives as EventHub message 17
 * and the advertising ID as message 18, and handleMessage sends them on to updateBuyChannel and
 * AdManager. The "WordAce" preferences file stores new-user state, buy channel and AB-test ids,
 * and the threads that read or write the buy channel there hold the instance lock.
 */
package com.fenmetia.scramble.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.base.firebasesdk.FirebaseHelper;
import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.buychannel.BuySdkInitParams;
import com.cs.bd.buychannel.BuyChannelListener;
import com.cs.bd.buychannel.internal.bean.BuyChannelBean;
import com.cs.bd.daemon.DaemonConfig;
import com.cs.bd.daemon.DaemonManager;
import com.cs.bd.dyload.update.AbsClientParams;
import com.cs.bd.gdpr.api.GdprManager;
import com.cs.bd.gdpr.core.GdprConfig;
import com.cs.statistic.StatisticsManager;
import com.fenmetia.scramble.swipe.ad.AdManager;
import com.fenmetia.scramble.swipe.network.AccountUtil;
import com.fenmetia.scramble.swipe.network.ClientParams2;
import com.fenmetia.scramble.swipe.network.EventHub;
import com.fenmetia.scramble.swipe.network.SdkInitializer;
import com.fenmetia.scramble.swipe.daemon.MainProcessReceiver;
import com.fenmetia.scramble.swipe.daemon.MainProcessService;
import com.fenmetia.scramble.swipe.daemon.WorkerProcessReceiver;
import com.fenmetia.scramble.swipe.daemon.WorkerProcessService;
import com.fenmetia.scramble.swipe.outside.AbtestSdk;
import com.fenmetia.scramble.swipe.statistics.StatisticsUploader;
import com.game.floatwindowad.FloatWindowAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GameApplication extends MultiDexApplication implements Handler.Callback {

    /**
     * The value "UNABLE-TO-RETRIEVE" means no ID is known yet. hasAdvertisingId and
     * isValidAdvertisingId compare against it ignoring case, so it must match the literal in
     * fetchAdvertisingId. The field is never null, because fetchAdvertisingId returns either a
     * non-empty ID or that value.
     */
    public static String advertisingId = "UNABLE-TO-RETRIEVE";
    /**
     * Set by initStatistics once StatisticsManager has its basic info. upload19Statistics waits
     * for it, and killProcessDelayed calls destory only when it is true.
     */
    public static boolean basicInfoReady;
    private static boolean newUser;
    /**
     * Set once loadSharedPreferences has read newUser, abTestId and buyChannel. It stops a second
     * load and gates upload19Statistics.
     */
    private static boolean sharedPrefsLoaded;
    /**
     * Becomes true when the fetch thread finishes an attempt, even a failed one.
     * upload19Statistics uses it to retry only after a finished attempt found no ID.
     */
    private static boolean advertisingIdReady;
    private static String buyChannel;
    private static Context appContext;
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private String packageName;
    private int abTestId;

    /**
     * Held by the worker threads in updateBuyChannel, loadSharedPreferences and initStatisticsSdk
     * while they read or write "WordAce".
     */
    private Object lock = new Object();

    /**
     * Receives the messages this object is registered for in onCreate. It always returns true, so
     * every code counts as handled, including ones not matched here.
     */
    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case 17:
                updateBuyChannel((String) msg.obj);
                break;
            case 18:
                AdManager.setGoogleAdId(this, (String) msg.obj);
                break;
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        // The config must be set before init. Doing this in attachBaseContext means it runs in
        // every process before onCreate.
        DaemonManager.getInstance().setConfig(buildDaemonConfig());
        DaemonManager.getInstance().init(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this object as the EventHub callback, so messages 17 and 18 reach
        // handleMessage.
        EventHub.register(this, this);
        packageName = getPackageName();
        // appContext must be set before initGdpr, which passes it to AccountUtil.isMainProcess.
        appContext = getApplicationContext();
        initGdpr();
        // The consent key "gdpr_is user_agree" (with a space) defaults to true, so a fresh install
        // counts as agreed. The same value goes to preInit and gates initSdk.
        BuyChannelApi.preInit(getSharedPreferences("WordAce", MODE_PRIVATE).
                getBoolean("gdpr_is user_agree",true),this);
        if(getSharedPreferences("WordAce", MODE_PRIVATE).getBoolean("gdpr_is user_agree", true)){
            initSdk();
        }
    }

    @Override
    public void onTerminate() {
        Log.d("GameApplication", "GameApplication.onTerminate " + this + " isMainProcess=" + AccountUtil.isMainProcess(appContext));
        EventHub.unregister(this);
        super.onTerminate();
    }

    /**
     * In processes other than the main one the cid stays -1. In the main process it is parsed from
     * cfg_commerce_cid, so a non-numeric resource throws NumberFormatException inside onCreate.
     */
    private void initGdpr(){
        GdprConfig config = new GdprConfig();
        config.setCid(-1);
        if(AccountUtil.isMainProcess(appContext)){
            config.setCid(Integer.parseInt(getResources().getString(R.string.cfg_commerce_cid)));
        }
        config.setShowDialog(false);
        config.setEnabled(true);
        config.setUseTestServer(false);
        GdprManager.getInstance().init(this, config);
    }

    /**
     * Order matters. initStatistics sets basicInfoReady first. initBuyChannel reads "new_user"
     * synchronously before the thread started by loadSharedPreferences can rewrite it to false, so
     * the buy-channel SDK sees the value stored before this launch.
     */
    public void initSdk(){
        Log.d("GDPR_", "initSdk: ");
        initStatistics();
        initBuyChannel();
        loadSharedPreferences();
        initFirebase();
        fetchAdvertisingIdAsync(this);
        initStatisticsSdk();
        SdkInitializer.init(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getBuyChannel() {
        return buyChannel;
    }

    /** The category the app requests ads under: its buy channel. */
    public static String getAdCategory() {
        return buyChannel;
    }

    /**
     * Describes two daemon processes: the package's main process and "<package>:process2", each
     * given its service and receiver class names.
     */
    private DaemonConfig buildDaemonConfig(){
        DaemonConfig.DaemonProcessParams main = new DaemonConfig.DaemonProcessParams(
                getPackageName(),
                MainProcessService.class.getCanonicalName(),
                MainProcessReceiver.class.getCanonicalName()
        );
        DaemonConfig.DaemonProcessParams worker = new DaemonConfig.DaemonProcessParams(
                getPackageName() + ":process2",
                WorkerProcessService.class.getCanonicalName(),
                WorkerProcessReceiver.class.getCanonicalName()
        );
        return new DaemonConfig(main, worker);
    }

    private void initStatistics(){
        StatisticsManager.initBasicInfo(packageName,
                "200",
                "0",
                "com.fenmetia.scramble.swipe.staticsdkprovider");
        // basicInfoReady is set only after both calls return, so a throw here leaves it false.
        StatisticsManager.getInstance(appContext).enableLog(false);
        basicInfoReady = true;
    }

    public static boolean hasAdvertisingId() {
        // For example, "unable-to-retrieve" also counts as missing, because the comparison ignores
        // case.
        return !advertisingId.equalsIgnoreCase("UNABLE-TO-RETRIEVE");
    }

    /**
     * Returns at once if an ID is known; otherwise each call starts a new thread. The Play
     * Services lookup blocks and cannot run on the main thread.
     */
    private static void fetchAdvertisingIdAsync(final Context context) {
        if (hasAdvertisingId()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                advertisingId = fetchAdvertisingId(context);
                advertisingIdReady = true;
                Log.d("GameApplication", "GameApplication.getGoogleAdvertisingIdAsync: " + advertisingId + " context=" + context);
                // Only a usable ID is forwarded. If EventHub.getInstance returns null, nothing is
                // sent, but the ID stays in the static field.
                if (isValidAdvertisingId(advertisingId)) {
                    EventHub hub = EventHub.getInstance(context);
                    if (hub != null) {
                        hub.sendMessage(18, advertisingId);
                    }
                }
            }
        }).start();
    }

    /**
     * Blocking. It returns the cached ID if one is known, otherwise queries Play Services. Null
     * info, an empty ID or any Throwable all give "UNABLE-TO-RETRIEVE", so the result is never
     * null or empty.
     */
    public static String fetchAdvertisingId(Context context) {
        if (hasAdvertisingId()) return advertisingId;
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                String id = adInfo.getId();
                if (TextUtils.isEmpty(id)) {
                    id = "UNABLE-TO-RETRIEVE";
                }
                return id;
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return "UNABLE-TO-RETRIEVE";
    }

    public static boolean isValidAdvertisingId(String id) {
        // For example, null or "" gives false, as does the missing-ID value in any letter case.
        return !TextUtils.isEmpty(id) && !"UNABLE-TO-RETRIEVE".equalsIgnoreCase(id);
    }

    public static boolean isNewUser() {
        return newUser;
    }

    public static void clearNewUser() {
        // Changes only the in-memory flag; loadSharedPreferences has already stored new_user as
        // false.
        newUser = false;
    }

    public void initBuyChannel(){
        // Runs only in the main process, so other processes never register the buy-channel
        // listener or post message 17.
        if(AccountUtil.isMainProcess(appContext)){
            SharedPreferences sp = getSharedPreferences("WordAce", MODE_PRIVATE);
            // A missing key means a new user. loadSharedPreferences later overwrites this key, but
            // this read happens first on the main thread.
            boolean isNewUser = sp.getBoolean("new_user", true);
            boolean assembleBuyChannelSdk = sp.getBoolean("assemble_buy_channel_sdk", false);

            String oldBuyChannel = sp.getString("buy_channel", "200");
            int abTestId = sp.getInt("abtest_id", -1);
            int interstitialAbConfigId = sp.getInt("interstitial_wild_abconfig_id", -1);
            int subscriptionAbConfigId = sp.getInt("subscription_wild_abconfig_id", -1);

            Resources res = getAppContext().getResources();
            // The callback runs uploadBasicInfo three times: once each for abtest_id, the
            // interstitial config id and the subscription config id, each -1 when absent. The
            // values are captured now, not read when the callback runs.
            BuySdkInitParams.Builder builder = new BuySdkInitParams.Builder("200",
                    1552,
                    res.getString(R.string.cfg_commerce_cid),
                    new BuySdkInitParams.IProtocal19Handler() {
                        @Override
                        public void uploadProtocal19() {
                            StatisticsUploader.getInstance(appContext).uploadBasicInfo(isNewUser, abTestId);
                            StatisticsUploader.getInstance(appContext).uploadBasicInfo(isNewUser, interstitialAbConfigId);
                            StatisticsUploader.getInstance(appContext).uploadBasicInfo(isNewUser, subscriptionAbConfigId);
                        }},
                    false,
                    res.getString(R.string.cfg_commerce_ad_request_product_key),
                    res.getString(R.string.cfg_commerce_ad_request_access_key));

            // Flags users who are not new and lack assemble_buy_channel_sdk=true as old users
            // without the SDK, passing their stored channel. For example, new_user=false with no
            // assemble key gives the flag and channel "200" if none was saved.
            if (!assembleBuyChannelSdk && !isNewUser) {
                builder.isOldUserWithoutSdk(true);
                builder.oldBuyChannel(oldBuyChannel);
            }
            BuySdkInitParams initParams = builder.build();

            BuyChannelApi.init(this, initParams);
            BuyChannelApi.registerBuyChannelListener(this, new BuyChannelListener() {
                @Override
                public void onBuyChannelUpdate(String buyChannel) {
                    // "unknown_buychannel" becomes "200" before posting, so updateBuyChannel only
                    // ever sees the default code for it.
                    EventHub.postMessage(17, 0, 0,
                            buyChannel.equals("unknown_buychannel") ? "200" : buyChannel);
                }
            });
            
        }
    }

    /**
     * Runs for message 17. For any non-empty value it refetches the AB settings and pushes the
     * channel to FloatWindowAd and AdManager, even when the channel is unchanged. The channel is
     * stored only when it differs from the current one and is not "200". For example, current
     * "200" and new "xyz" is saved, while new "200" refreshes the settings but saves nothing.
     */
    private void updateBuyChannel(String newBuyChannelId) {
        // The bean is read before the empty check; its numeric id goes to AdManager with the
        // channel string.
        BuyChannelBean buyChannelBean = BuyChannelApi.getBuyChannelBean(appContext);
        Integer buyChannelIdInt = buyChannelBean.getId();
        Log.d("buychannelsdk", "GameApplication.updateBuyChannel: " + buyChannel + " -> " + newBuyChannelId);
        Log.d("GameApplication", "GameApplication.updateBuyChannel: " + buyChannel + " -> " + newBuyChannelId);
        if (TextUtils.isEmpty(newBuyChannelId)) return;
        AbtestSdk.fetchVideoChoices(getAppContext(), newBuyChannelId);
        AbtestSdk.fetchVideoPrefixes(getAppContext(), newBuyChannelId);
        AbtestSdk.fetchBannerReloadDelay(getAppContext(), newBuyChannelId);
        AbtestSdk.fetchInterstitialWild(getAppContext(), newBuyChannelId);
        AbtestSdk.fetchSubscriptionWild(getAppContext(), newBuyChannelId);

        FloatWindowAd.setBuyChannel(newBuyChannelId);
        AdManager.setClientParams(appContext, newBuyChannelId, buyChannelIdInt);

        if (newBuyChannelId.equals("200")
                || newBuyChannelId.equals(buyChannel)) {
            return;
        }

        buyChannel = newBuyChannelId;
        // The thread writes whatever buyChannel holds when it runs. The lock keeps this write from
        // interleaving with the other preference threads.
        new Thread() {
            @Override
            public void run() {
                synchronized (lock) {
                    SharedPreferences p = getSharedPreferences("WordAce", MODE_PRIVATE);
                    SharedPreferences.Editor editor = p.edit();
                    editor.putString("buy_channel", buyChannel);
                    editor.apply();
                }
            }
        }.start();
    }

    /**
     * Polls on the main thread until the advertising ID, basic info and loaded preferences are all
     * ready, or the check runs more than 30 s after the call; then it uploads once. For example,
     * if everything is ready at 12 s, the checks at 0, 5 and 10 s re-post, and the upload happens
     * at about 15 s.
     */
    public static void upload19Statistics(final Context context, final String source) {
        // Starts another fetch only after an earlier attempt has finished without an ID. While the
        // first fetch runs, advertisingIdReady is false, so no second thread starts.
        if (advertisingIdReady && !hasAdvertisingId()) {
            fetchAdvertisingIdAsync(context);
        }

        final long startTime = SystemClock.elapsedRealtime();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                long gap = SystemClock.elapsedRealtime() - startTime;
                boolean valid = gap > 30000L
                        || (hasAdvertisingId()
                        && basicInfoReady
                        && sharedPrefsLoaded);
                if (valid) {
                    Log.d("GameApplication", "GameApplication.upload19Statistics: id=" + advertisingId + " src=" +
                            source + " context=" + context);
                    // Sends the newUser value from this launch and -1 as the AB id.
                    StatisticsUploader.getInstance(context).uploadBasicInfo(newUser, -1);
                } else {
                    mainHandler.postDelayed(this, 5000L);
                }
            }
        });
    }

    /**
     * Sleeps on a new thread; an interrupt ends the wait early, but the process is still killed.
     * StatisticsManager is destroyed only if initStatistics ran, and then the current process is
     * killed.
     */
    public static void killProcessDelayed(final Context context, final long delay) {
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("GameApplication", "GameApplication.killOnActivityDestroy: run");
                if(basicInfoReady) {
                    StatisticsManager.getInstance(context).destory();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
    }

    /**
     * Runs at most once per process, guarded by sharedPrefsLoaded under the lock. A new user, or
     * one without the assemble key, gets new_user=false and assemble_buy_channel_sdk=true stored,
     * while the in-memory newUser keeps this launch's value. It then starts the AB fetches for the
     * loaded channel.
     */
    private void loadSharedPreferences(){
        new Thread() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (!sharedPrefsLoaded) {
                        SharedPreferences p = getSharedPreferences("WordAce", MODE_PRIVATE);
                        newUser = p.getBoolean("new_user", true);
                        if (newUser || !p.contains("assemble_buy_channel_sdk")) {
                            SharedPreferences.Editor editor = p.edit();
                            editor.putBoolean("new_user", false);
                            editor.putBoolean("assemble_buy_channel_sdk", true);
                            editor.apply();
                        }
                        abTestId = p.getInt("abtest_id", -1);
                        buyChannel = p.getString("buy_channel", "200");
                        sharedPrefsLoaded = true;
                        applyAbtest();
                    }
                }
                Log.d("GameApplication", "checkSharedPreferences: newUser=" + newUser +
                        " abTestId=" + abTestId + " buyChannel=" + buyChannel);
            }
        }.start();
    }

    //Handler异步操作
    public static void post(Runnable r) {
        // Runs r on the main thread, in the same queue used by upload19Statistics and applyAbtest.
        mainHandler.post(r);
    }

    public static void postDelayed(Runnable r, long delay) {
        mainHandler.postDelayed(r, delay);
    }

    private void initStatisticsSdk(){
        // On one worker thread, in order: the install statistic, AdManager.init, the user-source
        // setup, then FloatWindowAd.init. The channel for FloatWindowAd is read under the lock (""
        // if none is stored), and the ad window is disabled before init.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadInstallStatistics();
                Log.d("GameApplication","initStaticsSDK done.");
                AdManager.init(appContext);
                initUserFrom();
                synchronized (lock) {
                    SharedPreferences p = getSharedPreferences("WordAce", MODE_PRIVATE);
                    String buyChannel = p.getString("buy_channel", "");
                    FloatWindowAd.setEnabled(false);
                    FloatWindowAd.setDebugMode(false);
                    FloatWindowAd.getInstance().init(appContext, buyChannel);
                }
            }
        }).start();
    }

    // 测试AB组
    private void applyAbtest(){
        // Posted to the main thread because loadSharedPreferences calls it from a worker thread.
        // buyChannel is read when the runnable runs, not when it is posted.
        post(new Runnable() {
            @Override
            public void run() {
                AbtestSdk.fetchVideoChoices(getAppContext(), buyChannel);
                AbtestSdk.fetchVideoPrefixes(getAppContext(), buyChannel);
                AbtestSdk.fetchBannerReloadDelay(getAppContext(), buyChannel);
                AbtestSdk.fetchInterstitialWild(getAppContext(), buyChannel);
                AbtestSdk.fetchSubscriptionWild(getAppContext(), buyChannel);
            }
        });
    }

    //统计用户来源
    public void initUserFrom(){
        // Sets the user source from the current buy-channel bean, then sets it again on every
        // update through a second listener, separate from the one in initBuyChannel.
        AbsClientParams clientParams = new ClientParams2(this);
        BuyChannelBean buyChannelBean = BuyChannelApi.getBuyChannelBean(this);
        clientParams.setUserFrom(buyChannelBean.getBuyChannel(), buyChannelBean.getId() + "");
        BuyChannelApi.registerBuyChannelListener(this, new BuyChannelListener() {
            @Override
            public void onBuyChannelUpdate(String buyChannel) {
                Log.i("GameApplication", "[DemoApplication::onBuyChannelUpdate] buyChannel:" + buyChannel);
                BuyChannelBean buyChannelBean = BuyChannelApi.getBuyChannelBean(GameApplication.this);
                clientParams.setUserFrom(buyChannelBean.getBuyChannel(), buyChannelBean.getId() + "");
            }
        });
    }

    public void initFirebase(){
        // Main process only. The channel is set before init, and any Exception is only printed so
        // startup goes on.
        if(AccountUtil.isMainProcess(appContext)) {
            try {
                FirebaseHelper.setBuyChannel(buyChannel);
                FirebaseHelper.setAnalyticsEnabled(false);
                FirebaseHelper.init(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //facebook安装统计
    public void uploadInstallStatistics() {
        boolean facebookInstalled = AccountUtil.isFacebookInstalled(appContext);
        // Sends 1 when Facebook is installed and 0 otherwise, under the "word_facebook_install"
        // key.
        int value = facebookInstalled ? 1 : 0;
        StatisticsUploader.getInstance(appContext).upload101Statistics(
                "word_facebook_install",
                "", "", value, true);
    }
}
