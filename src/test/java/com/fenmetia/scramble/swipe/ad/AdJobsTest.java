/*
 * Robolectric tests for the ad flow. Each builds GameActivity, runs AdManager.init, posts game
 * messages through EventHub, and checks what came back. Replies to the game are read from the
 * UnityPlayer log tag and statistics from the StatisticsManager tag, so the assertions count log
 * lines. The static helpers are reused by AdRulesTest. Module kinds come from a properties file
 * named by the ads.modules system property, and other settings from the WordAce preferences. Both
 * are set before start, and the property is cleared in tearDown.
 */
package com.fenmetia.scramble.swipe.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmetia.scramble.swipe.GameActivity;
import com.fenmetia.scramble.swipe.R;
import com.fenmetia.scramble.swipe.network.EventHub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The ad jobs, run through GameActivity and the messages the game posts. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    /**
     * Runs main-looper tasks due within the given seconds of fake time, then anything those posted
     * for now. idle(0) only drains what is already due.
     */
    static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void post(int what, int arg1, int arg2) {
        // Posted with no extra object; the idle afterwards delivers it before the caller asserts.
        EventHub.postMessage(what, arg1, arg2, null);
        idle(0);
    }

    /** How many messages (what, arg1) reached the game. */
    static int game(int what, int arg1) {
        // Matches each logged message's JSON text. game(4305, 7916) counts lines containing
        // "what":4305,"arg1":7916, and the trailing comma keeps an arg1 of 79160 from counting.
        return (int) ShadowLog.getLogsForTag("UnityPlayer").stream()
                .filter(l -> l.msg.contains("\"what\":" + what + ",\"arg1\":" + arg1 + ",")).count();
    }

    static boolean stat(String text) {
        // A substring match, so a text also matches longer entries that contain it.
        return ShadowLog.getLogsForTag("StatisticsManager").stream().anyMatch(l -> l.msg.contains(text));
    }

    static void modules(String text) throws Exception {
        File f = File.createTempFile("modules", ".properties");
        // The temp file is removed only when the JVM exits. Loads read the property, so changing
        // the file between loads changes their outcome, as
        // failedLoadIsRequestedAgainAfterFiveSeconds shows.
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes());
        System.setProperty("ads.modules", f.getPath());
    }

    static void prefs(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("WordAce", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    private ViewGroup start() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // init is run on this activity, and idle(1) then lets its first second of scheduled work
        // run before the test posts anything.
        AdManager.init(activity);
        idle(1);
        return activity.findViewById(R.id.banner_container);
    }

    @After
    public void tearDown() {
        System.clearProperty("ads.modules");
        // Ends the activity's lifecycle so each test starts from a fresh one; controller stays
        // null if start() was never reached.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void bannerLoadsShowsAndHides() {
        ViewGroup container = start();
        post(4300, 7916, 0);
        // One 4300 for module 7916 yields exactly one 4305 for it.
        assertEquals(1, game(4305, 7916));
        post(4301, 7916, 0);
        idle(1);
        // The banner placed in the container is a TextView reading Ad.
        assertEquals("Ad", ((TextView) container.getChildAt(0)).getText().toString());
        // The 4306 reply for 7916 must carry a non-zero arg2; the regex requires its first digit
        // to be 1 to 9.
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream().anyMatch(
                l -> l.msg.matches(".*\"what\":4306,\"arg1\":7916,\"arg2\":[1-9].*")));
        assertTrue(stat("ad_show||7916||1"));
        post(4302, 7916, 0);
        // 4302 empties the container and sends at least one 4307.
        assertEquals(0, container.getChildCount());
        assertTrue(game(4307, 7916) > 0);
    }

    @Test
    public void fullScreenShowsOncePerMinuteAndLoadsAgain() {
        start();
        post(4300, 7917, 0);
        // A single show gives one 4306 and one 4307, and a second 4305, so the module is loaded
        // again after showing.
        post(4301, 7917, 7917);
        assertEquals(1, game(4306, 7917));
        assertEquals(1, game(4307, 7917));
        assertEquals(2, game(4305, 7917));
        assertTrue(stat("ad_show||7917||2"));
        post(4301, 7917, 7917);
        // A second show right away is refused, and the 4306 count stays at 1.
        assertEquals(1, game(4306, 7917));
        // System.currentTimeMillis is the real clock in app code: move the window's start back.
        AdManager.getInstance(activity).fullTriggerTime -= 61000;
        post(4301, 7917, 7917);
        assertEquals(2, game(4306, 7917));
    }

    @Test
    public void nativeBannerClosesWithItsMark() throws Exception {
        // Marks 7916 as native, which makes the banner a layout with fake_banner_title and
        // fake_banner_close.
        modules("7916=native\n");
        ViewGroup container = start();
        post(4300, 7916, 0);
        post(4301, 7916, 0);
        TextView title = container.findViewById(R.id.fake_banner_title);
        assertEquals("Ad", title.getText().toString());
        // Clicking the close mark removes the banner and sends one 4313 with arg1 0.
        container.findViewById(R.id.fake_banner_close).performClick();
        idle(0);
        assertEquals(0, container.getChildCount());
        assertEquals(1, game(4313, 0));
    }

    @Test
    public void rewardVideoShowsWithItsLevel() {
        start();
        // 4303 is answered by exactly one 4308.
        post(4303, 0, 0);
        assertEquals(1, game(4308, 0));
        // 4304 with arg1 3 and arg2 12 gives one 4309 and one 4310, both with arg1 1. The
        // statistics carry 12 in the level entry.
        post(4304, 3, 12);
        assertEquals(1, game(4309, 1));
        assertEquals(1, game(4310, 1));
        assertTrue(stat("word_video_start"));
        assertTrue(stat("word_video_level||1||||12||"));
    }

    @Test
    public void videoChoicesPutFacebookFirst() {
        // With video_choices set to 5,4, the 4309 reply carries 5 instead of 1, so the first
        // listed choice is used.
        prefs("video_choices", "5,4");
        start();
        post(4304, 3, 12);
        assertEquals(1, game(4309, 5));
        assertEquals(0, game(4309, 1));
    }

    @Test
    public void offlineRewardRequestShowsTheNetworkAlert() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the reward request is answered with the connect_network_alert
        // toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        post(4304, 3, 12);
        assertEquals(activity.getString(R.string.connect_network_alert), ShadowToast.getTextOfLatestToast());
    }
}
