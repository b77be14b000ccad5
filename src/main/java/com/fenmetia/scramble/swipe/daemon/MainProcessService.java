/*
 * Long-running started service that sets up repeating alarms when it is created and does their
 * work when they fire. Each alarm goes through scheduleAlarm, which registers a named, id-keyed
 * repeating alarm with CustomAlarmManager using the "WordAce" preferences. The alarms are a
 * four-hourly statistics upload, a half-hourly float window ad init, noon and evening
 * notifications, and a daily subscription check. The check binds the billing service, waits two
 * seconds for billingConnection to set billingService, queries owned subscriptions and records a
 * timestamp when none matches. The service refuses binding and asks the system to restart it if it
 * is killed.
 */
package com.fenmetia.scramble.swipe.daemon;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.statistic.StatisticsManager;
import com.fenmetia.scramble.swipe.GameActivity;
import com.fenmetia.scramble.swipe.GameApplication;
import com.fenmetia.scramble.swipe.R;
import com.fenmetia.scramble.swipe.network.AccountUtil;
import com.fenmetia.scramble.swipe.network.SdkInitializer;
import com.fenmetia.scramble.swipe.statistics.StatisticsUploader;
import com.game.floatwindowad.FloatWindowAd;

import java.util.ArrayList;

public class MainProcessService extends Service {

    /**
     * Set from the binder when the billing connection comes up, and cleared on disconnect and
     * after a completed query. The delayed check treats null as not connected.
     */
    IInAppBillingService billingService;

    /**
     * One connection object serves every daily check; the same instance is bound and later
     * unbound.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            Log.d("Iap", "IInAppBillingService is connected");
        }
    };

    /**
     * Incremented after each shown notification, so successive notifications get distinct ids
     * starting at 1. Because the field is static, the count carries over between service instances
     * in the same process.
     */
    public static int notificationId = 1;

	@Override
	public void onCreate() {
		super.onCreate();

		// Alarm id 100 uses 4 * 60 * 60 * 1000 = 14,400,000 ms (four hours) as both interval and
		// delay.
		scheduleAlarm(100, "godaemon", 4 * 60 * 60 * 1000, 4 * 60 * 60 * 1000, new Runnable() {
			@Override
			public void run() {
                uploadStatistics();
			}
		});
		
		// Alarm id 101 fires every 1,800,000 ms (30 minutes). The work is skipped while
		// GameApplication has no context or the user has declined.
		scheduleAlarm(101, "init_float", 30 * 60 * 1000, 30 * 60 * 1000, new Runnable() {
			@Override
			public void run() {
				if(GameApplication.getAppContext() != null ) {
                    // only init float window when user accept the GDPR
                    SharedPreferences sp = getSharedPreferences("WordAce", MODE_PRIVATE);
                    // This key, space included, is read with a default of true, so a user with no
                    // stored answer counts as agreeing.
                    boolean userAgree = sp.getBoolean("gdpr_is user_agree", true);
					if (userAgree) {
                        FloatWindowAd.getInstance().init(GameApplication.getAppContext(), GameApplication.getBuyChannel());
                    }
                }
			}
		});
		
		// Ids 102 and 103 select the noon and evening variants in setUpNotificationAlarm.
		setUpNotificationAlarm(102);
		setUpNotificationAlarm(103);

        // Only schedules alarm 104; the billing bind happens when that alarm fires.
        checkSubscription();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after killing it, and recreation
        // runs onCreate again, which registers the alarms again.
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
        // The statistics manager is shut down before the base class destroys the service.
        StatisticsManager.getInstance(getApplicationContext()).destory();
    	super.onDestroy();
    }
    
    /**
     * Every alarm is registered under a name and alarmId with the "WordAce" preferences. Callers
     * pass the interval before the delay; the notification alarms, for example, pass 86,400,000 ms
     * (one day) and then the time until the target hour. The listener ignores the id it receives
     * and just runs task.
     */
    private void scheduleAlarm(int alarmId, String name, int interval, int delay, final Runnable task) {
    	CustomAlarmManager.getInstance(MainProcessService.this)
        .getAlarm(name).alarmRepeatInRealTime(getSharedPreferences("WordAce", MODE_PRIVATE), alarmId, interval,
                delay, true, new CustomAlarm.OnAlarmListener() {

                    @Override
                    public void onAlarm(int alarmId) {
                        task.run();
                    }
        	
        });
    }

    private void uploadStatistics() {
        // Re-posts this same runnable every 100 ms until GameApplication.basicInfoReady is set,
        // and only then uploads.
        GameApplication.post(new Runnable() {
            @Override
            public void run() {
                if (!GameApplication.basicInfoReady) {
                    GameApplication.postDelayed(this, 100);
                    return;
                }
                Context context = getApplicationContext();
                if(context==null){
                	return;
                }
                SharedPreferences sp = context
                        .getSharedPreferences("WordAce", MODE_PRIVATE);
                // These are config ids that AbtestSdk writes, and each is -1 when that test has
                // not stored one.
                int abtestId = sp.getInt("abtest_id", -1);
                int interstitialWildId = sp.getInt("interstitial_wild_abconfig_id", -1);
                int subscribeWildConfigId = sp.getInt("subscription_wild_abconfig_id", -1);

                // Only the first upload passes true as the last argument. Apart from that, the
                // three uploads differ only in the id they send.
                StatisticsUploader.getInstance(getApplicationContext()).uploadBasicInfoWithLauncher(false, abtestId, true);
                StatisticsUploader.getInstance(getApplicationContext()).uploadBasicInfoWithLauncher(false, interstitialWildId, false);
                StatisticsUploader.getInstance(getApplicationContext()).uploadBasicInfoWithLauncher(false, subscribeWildConfigId, false);

                GameApplication.upload19Statistics(
                        getApplicationContext(),
                        "MainProcessService.onAlarm");
            }
        });
    }

    /**
     * Registers one daily notification alarm, but only if the user has not declined at the time of
     * this call. Type 102 targets 13:00 with the noon strings, and any other value targets 19:00
     * with the night strings. The type doubles as the alarm id and is passed to showNotification.
     */
    private void setUpNotificationAlarm(final int type) {

        //GDPR常规通知，只有同意的用户才要推送
        SharedPreferences sp = getSharedPreferences("WordAce", MODE_PRIVATE);
        boolean userAgree = sp.getBoolean("gdpr_is user_agree", true);
        if (!userAgree) {
            return;
        }
        Log.d("Daemon", "setUpNotificationAlarm: in");
        int hour;
        String pref;
        String title;
        String content;

        if(type == 102) {
            hour = 13;
            pref = "notification_noon";
            title = getString(R.string.notification_title_noon);
            content = getString(R.string.notification_content_noon);
        }
        else {
            hour = 19;
            pref = "notification_night";
            title = getString(R.string.notification_title_night);
            content = getString(R.string.notification_content_night);
        }

		// The interval 24 * 60 * 60 * 1000 = 86,400,000 ms fits in an int. The first delay is the
		// long from SdkInitializer.getDelayUntilHour(hour), cast to int.
		scheduleAlarm(type, pref, 24 * 60 * 60 * 1000, (int) SdkInitializer.getDelayUntilHour(hour), new Runnable() {
            @Override
            public void run() {
                // Shows nothing while the app is in the foreground. Tapping the notification opens
                // GameActivity with action "action.notification", and the delete intent targets
                // this service.
                if (!SdkInitializer.isAppInForeground(MainProcessService.this)) {
                    Intent contentIntent = new Intent(MainProcessService.this, GameActivity.class);
                    contentIntent.setAction("action.notification");
                    Intent deleteIntent = new Intent(MainProcessService.this, MainProcessService.class);
                    AccountUtil.showNotification(type, MainProcessService.this, notificationId++, contentIntent, deleteIntent, null, title, content,
                            R.mipmap.app_icon);
                }
            }

		});
    }

    /**
     * Runs daily, first after SdkInitializer.getDelayUntilHour(0), and binds the billing service
     * afresh on each run.
     */
    private void checkSubscription() {

        scheduleAlarm(104, "check_subscription", 24 * 60 * 60 * 1000, (int)SdkInitializer.getDelayUntilHour(0), new Runnable() {
            @Override
            public void run() {
                Intent serviceIntent =
                        new Intent("com.android.vending.billing.InAppBillingService.BIND");
                // Setting the package makes this an explicit intent, which bindService requires on
                // Android 5.0 and later.
                serviceIntent.setPackage("com.android.vending");
                bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

                // A Handler created here posts to the looper of the thread running the alarm
                // callback. The 2000 ms wait is the only chance this run gives onServiceConnected
                // to arrive.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // If no connection arrived within the wait, this run ends here.
                        if (billingService == null) {
                            Log.d("Iap", "IInAppBillingService connect unsuccessfully");
                            return;
                        }

                        try {

                            // Queries subscription items ("subs") at billing API version 3. A null
                            // continuation token asks for the first page of results.
                            Bundle ownedItems =
                                    billingService.getPurchases(3, getApplicationContext().getPackageName(), "subs", null);
                            int response = ownedItems.getInt("RESPONSE_CODE");

                            Log.d("Iap", "responseCode: " + response);

                            // 0 is the billing OK response; any other code leaves the stored time
                            // as it was.
                            if (response == 0) {

                                ArrayList<String> ownedSkus =
                                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                                if (ownedSkus != null) {
                                    Log.d("Iap", "setup recent unsubscribe time: " + System.currentTimeMillis());

                                    // Owning any SKU with the diamond prefix ends the run here,
                                    // before the timestamp is written.
                                    for (int i = 0; i < ownedSkus.size(); ++i) {
                                        if (ownedSkus.get(i).startsWith("com.fenmetia.scramble.swipe_diamond")) {
                                            return;
                                        }
                                    }

                                    Log.d("Iap", "setup recent unsubscribe time: " + System.currentTimeMillis());
                                    SharedPreferences pref = getSharedPreferences("WordAce", MODE_PRIVATE);
                                    // Reached only when the list exists and holds no diamond SKU,
                                    // so the time is refreshed on every daily run without such a
                                    // subscription.
                                    pref.edit().putLong("unsubscribe_recent_time", System.currentTimeMillis()).commit();
                                }
                            }

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        // disconnection
                        unbindService(billingConnection);
                        // Cleared so that the next run's null check reflects only that run's own
                        // connection.
                        billingService = null;
                    }
                }, 2000);
            }
        });

    }
    
}
