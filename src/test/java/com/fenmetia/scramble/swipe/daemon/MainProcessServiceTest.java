/*
 * Drives MainProcessService on Robolectric's paused main looper by advancing simulated time, and
 * checks its timers. The statistics upload recurs every four hours and waits for
 * GameApplication.basicInfoReady. Noon and night notifications appear only while no activity is in
 * the foreground. SdkInitializer.getDelayUntilHour computes the wait to the next local hour. Each
 * test starts one service in setUp and clears the log afterwards. Assertions therefore count only
 * what happens while pass() advances the clock.
 */
package com.fenmetia.scramble.swipe.daemon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.fenmetia.scramble.swipe.GameApplication;
import com.fenmetia.scramble.swipe.R;
import com.fenmetia.scramble.swipe.network.SdkInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainProcessServiceTest {

    private static final long HOUR = 3600_000L;

    @Before
    public void setUp() throws Exception {
        // The sleep followed by an idle lets work queued by the application's own start run now,
        // so its output is gone before the service starts and the log is reset.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(MainProcessService.class).create().startCommand(0, 1);
        // Resetting after start means each test counts only lines written while simulated time
        // advances.
        ShadowLog.reset();
    }

    private static void pass(long ms) {
        // idleFor moves the looper clock forward and runs every message due in that span, so hours
        // pass instantly.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static List<String> titles() {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(nm).getAllNotifications().stream()
                .map(n -> n.extras.getString(Notification.EXTRA_TITLE)).collect(Collectors.toList());
    }

    @Test
    public void statisticsAreUploadedAgainEveryFourHours() {
        // Just under four hours must leave no StatisticsManager line, so the first upload is not
        // sent at start.
        pass(4 * HOUR - 60_000);
        assertTrue(ShadowLog.getLogsForTag("StatisticsManager").isEmpty());
        // The next two minutes cross the four-hour mark. One upload round writes four matching
        // lines; the next test calls that same count "once".
        pass(120_000);
        assertEquals(4, ShadowLog.getLogsForTag("StatisticsManager").stream()
                .filter(l -> l.msg.contains("upLoadBasicInfoStaticData 19")).count());
    }

    @Test
    public void anUploadDueBeforeTheBasicInfoIsReadyGoesOutOnceWhenItIs() {
        // Marking basic info not ready across the due time holds the upload back. The finally
        // block restores the flag so a failure cannot leak it into later tests.
        GameApplication.basicInfoReady = false;
        try {
            pass(4 * HOUR + 1000);
        } finally {
            GameApplication.basicInfoReady = true;
        }
        // Once the flag is back, ten more seconds must produce exactly one round of four lines,
        // neither none nor one per missed attempt.
        pass(10_000);
        assertEquals(4, ShadowLog.getLogsForTag("StatisticsManager").stream()
                .filter(l -> l.msg.contains("upLoadBasicInfoStaticData 19")).count());
    }

    @Test
    public void theFirstNoonNotificationComesAtOneOClock() {
        pass(SdkInitializer.getDelayUntilHour(13) + 60_000);
        assertTrue(titles().contains(RuntimeEnvironment.getApplication().getString(R.string.notification_title_noon)));
    }

    @Test
    public void dailyNotificationsOnlyWhileTheAppIsInTheBackground() {
        // setup() leaves the activity resumed, which keeps the app in the foreground, so a full
        // day must post no notification.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        pass(24 * HOUR);
        assertTrue(titles().isEmpty());

        // After pause and stop the app is in the background, so the next day must post both the
        // noon and the night titles.
        game.pause().stop();
        pass(24 * HOUR);
        String noon = RuntimeEnvironment.getApplication().getString(R.string.notification_title_noon);
        String night = RuntimeEnvironment.getApplication().getString(R.string.notification_title_night);
        assertTrue(titles().contains(noon));
        assertTrue(titles().contains(night));
    }

    @Test
    public void delayUntilAnHourCrossesMidnight() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // a zone where it is now 23:30 local time
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            long msOfDay = utc.get(Calendar.HOUR_OF_DAY) * HOUR + utc.get(Calendar.MINUTE) * 60_000L
                    + utc.get(Calendar.SECOND) * 1000L + utc.get(Calendar.MILLISECOND);
            // The offset is chosen so that local time is 23:30. For example, at 10:00 UTC msOfDay
            // is 10 h and floorMod(23.5 h − 10 h, 24 h) is 13.5 h. Because that exceeds 12 h it
            // becomes −10.5 h, and 10:00 − 10:30 is 23:30 the previous day.
            long offset = Math.floorMod(23 * HOUR + HOUR / 2 - msOfDay, 24 * HOUR);
            TimeZone.setDefault(new SimpleTimeZone((int) (offset > 12 * HOUR ? offset - 24 * HOUR : offset), "T"));

            // At 23:30, midnight is 30 min away, 13:00 is 13.5 h away, and 23:00 has already
            // passed, so it is 23.5 h away on the next day. The 2000 ms tolerance covers time
            // spent since the clock was read.
            assertEquals(HOUR / 2, SdkInitializer.getDelayUntilHour(0), 2000);
            assertEquals(13 * HOUR + HOUR / 2, SdkInitializer.getDelayUntilHour(13), 2000);
            assertEquals(23 * HOUR + HOUR / 2, SdkInitializer.getDelayUntilHour(23), 2000);
        } finally {
            // Restoring the default zone in finally keeps other tests from running in the made-up
            // "T" zone.
            TimeZone.setDefault(saved);
        }
    }
}
