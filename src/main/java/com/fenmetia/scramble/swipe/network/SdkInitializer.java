/*
 * Hands the game SDK its context and credentials, and counts the app's started activities so other
 * code can ask whether anything is on screen. init must run first and once, with the Application.
 * It fills GameSdkApi's static fields from string resources and registers lifecycle callbacks.
 * Those callbacks move one shared counter up in onActivityStarted and down in onActivityStopped.
 * isAppInForeground only reads that counter, and getDelayUntilHour is a separate clock helper.
 */
package com.fenmetia.scramble.swipe.network;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.fenmetia.scramble.swipe.R;
import com.zaltanex.gamesdk.GameSdkApi;

import java.util.Calendar;

/**
 * Sets up the game SDK and keeps track of whether any of the app's activities is on screen.
 */
public class SdkInitializer {

    /** Activities between onStart and onStop. */
    private static int startedActivities;

    public static void init(Application application) {
        GameSdkApi.sContext = application;
        GameSdkApi.sClientId = application.getString(R.string.gamesdk_client_id);
        GameSdkApi.sAppSecret = application.getString(R.string.gamesdk_app_secret);

        // Each call to init registers another callback set, so calling it once keeps each start
        // and stop counted once.
        startedActivities = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Counting starts rather than resumes means a started but paused activity, for
                // example one under a dialog, still counts as on screen.
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Milliseconds from now until the clock next shows hour:00 (local time). At exactly that
     * moment or later today, the answer is tomorrow's.
     */
    public static long getDelayUntilHour(int hour) {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // At 21:30 with hour 9, next is 09:00 today, which is not after now. A day is added, and
        // the result is 11.5 h = 41,400,000 ms.
        if (!next.after(now)) {
            // Adding a calendar day, rather than 86,400,000 ms, keeps the local wall-clock hour
            // across a daylight-saving change.
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis() - now.getTimeInMillis();
    }

    /** True while one of the app's activities is started (visible). */
    public static boolean isAppInForeground(Context context) {
        // Before init has run the counter is 0, so the answer is false.
        return startedActivities > 0;
    }
}
