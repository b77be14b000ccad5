/*
 * More ad tests that share AdJobsTest's static helpers. They cover the show window shared between
 * modules, retry after a failed load, banner clicks, an empty video id, and loads that wait for
 * AdManager.initialized. start runs AdManager.init like AdJobsTest.start but returns the activity.
 * tearDown clears ads.modules and ends the lifecycle.
 */
package com.fenmetia.scramble.swipe.ad;

import static com.fenmetia.scramble.swipe.ad.AdJobsTest.game;
import static com.fenmetia.scramble.swipe.ad.AdJobsTest.idle;
import static com.fenmetia.scramble.swipe.ad.AdJobsTest.modules;
import static com.fenmetia.scramble.swipe.ad.AdJobsTest.post;
import static com.fenmetia.scramble.swipe.ad.AdJobsTest.prefs;
import static com.fenmetia.scramble.swipe.ad.AdJobsTest.stat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.fenmetia.scramble.swipe.GameActivity;
import com.fenmetia.scramble.swipe.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The ad rules' branches and error paths. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    private ActivityController<GameActivity> controller;

    private GameActivity start() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        AdManager.init(controller.get());
        idle(1);
        return controller.get();
    }

    @After
    public void tearDown() {
        System.clearProperty("ads.modules");
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void modules7917And7920ShareOneWindowWhile7918HasNone() {
        start();
        // All three modules are loaded before any of them is shown.
        for (int m : new int[] {7917, 7920, 7918}) post(4300, m, 0);
        post(4301, 7917, 0);
        post(4301, 7920, 0);
        // After 7917 has shown, 7920 gets no 4306. 7918, shown twice, gets exactly one 4306.
        post(4301, 7918, 0);
        post(4301, 7918, 0);
        assertEquals(0, game(4306, 7920));
        assertEquals(1, game(4306, 7918));
    }

    @Test
    public void failedLoadIsRequestedAgainAfterFiveSeconds() throws Exception {
        // Only 7916 is configured, so loading 7917 fails, and no 4305 reaches the game.
        modules("7916=banner\n");
        start();
        post(4300, 7917, 0);
        assertEquals(0, game(4305, 7917));
        // Adding 7917 and advancing 5 s lets the retried load succeed. The module file is
        // therefore read again on the retry.
        modules("7917=full\n");
        idle(5);
        assertEquals(1, game(4305, 7917));
    }

    @Test
    public void bannerClickRemovesAndReloadsIt() {
        ViewGroup container = start().findViewById(R.id.banner_container);
        post(4300, 7916, 0);
        post(4301, 7916, 0);
        // Clicking the banner removes it, sends one 4307, requests a second load (4305 count 2),
        // and logs ad_click.
        container.getChildAt(0).performClick();
        idle(0);
        assertEquals(0, container.getChildCount());
        assertEquals(1, game(4307, 7916));
        assertEquals(2, game(4305, 7916));
        assertTrue(stat("ad_click||7916||1"));
    }

    @Test
    public void emptyVideoIdFailsAndRetriesThreeTimes() {
        prefs("video_choices", "4");
        // An empty id for choice 4 makes the start-up loads fail. Three 4311 replies mean three
        // attempts, and a later 4304 adds no more.
        prefs("video_id_prefix4", "");
        start();
        idle(1);
        assertEquals(3, game(4311, 0));
        post(4304, 3, 12);
        assertEquals(3, game(4311, 0));
    }

    @Test
    public void aLoadWaitsForTheSdkHoweverLongItsSetUpTakes() throws Exception {
        start();
        // the start-up thread's own AdManager.init, which follows this line, has returned
        for (int i = 0; i < 500 && !ShadowLog.getLogsForTag("GameApplication").stream()
                .anyMatch(l -> l.msg.equals("initStaticsSDK done.")); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        // initialized is cleared only after start-up has set it, so the load really meets false.
        // The finally restores the static value even if an assertion fails, so other tests do not
        // see false.
        AdManager.initialized = false;
        try {
            post(4300, 7916, 0);
            // 20 s of looper time with no 4305 shows the load keeps waiting instead of giving up.
            idle(20);
            assertEquals(0, game(4305, 7916));
        } finally {
            AdManager.initialized = true;
        }
        // Once initialized is true again, the waiting load goes through within 5 s.
        idle(5);
        assertEquals(1, game(4305, 7916));
    }
}
