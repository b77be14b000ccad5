/*
 * Robolectric tests that build GameActivity through its full lifecycle. They check its layout, its
 * handling of messages posted to EventHub, the splash screen's progress animation, and the console
 * dialog from showGoldenFinger. setUp drains the main looper after setup, so work posted during
 * start-up has run before each test looks at views or dialogs.
 */
package com.fenmetia.scramble.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.fenmetia.scramble.swipe.ad.AdManager;
import com.fenmetia.scramble.swipe.network.EventHub;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private GameActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Without this idle, runnables posted during start-up would still be queued, and the views
        // they add would be missing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheGameScreenWithTheManifestVersion() {
        ViewGroup container = activity.findViewById(R.id.unity_container);
        // The Unity view must be the container's first child.
        assertTrue(container.getChildAt(0) instanceof UnityPlayer);
        assertNotNull(activity.findViewById(R.id.banner_container));
        // 1.0.0 is the versionName that the test build's manifest declares, and the console switch
        // starts off.
        assertEquals("1.0.0", activity.getVersionName());
        assertFalse(activity.isGoldenFingerEnabled());
    }

    @Test
    public void messagesGoToTheActivityFirstAndTheRestEndAtTheApplication() {
        // The activity handles 4008 and shows a dialog for it. 17 is not handled there, and its
        // text ends up as GameApplication's buy channel.
        EventHub.postMessage(4008, 0, 0, null);
        EventHub.postMessage(17, 0, 0, "321");
        // Messages are delivered through the main looper, so nothing shows until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("321", GameApplication.getBuyChannel());
    }

    @Test
    public void splashGrowsFillsAndHides() {
        activity.showSplashScreen(3);
        // Two seconds into the animation started with 3, progress must lie strictly between 0 and
        // 1. A bar that jumped straight to full, or never moved, fails here.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        float early = activity.splashScreen.progress;
        assertTrue(early > 0f && early < 1f);
        assertNotNull(activity.findViewById(R.id.splash_progress_bar));
        // readyToHideSplashScreen(1f) must drive progress to exactly 1 within 1.2 s of looper
        // time.
        activity.readyToHideSplashScreen(1f);
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertEquals(1f, activity.splashScreen.progress, 0f);
        activity.hideSplashScreen();
        shadowOf(Looper.getMainLooper()).idle();
        // After hideSplashScreen's posted work runs, splash_clip is gone from the view hierarchy.
        assertNull(activity.findViewById(R.id.splash_clip));
    }

    @Test
    public void consoleRunsOnlyWellFormedInstructions() {
        activity.showGoldenFinger();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AutoCompleteTextView input = dialog.findViewById(R.id.gf_text);
        // The console's suggestion list holds two entries.
        assertEquals(2, input.getAdapter().getCount());

        input.setText("switch_ad_toast 5");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A rejected instruction keeps the dialog open and explains itself in a toast: 5 is
        // outside the allowed 0 or 1.
        assertTrue(dialog.isShowing());
        assertEquals("\"switch_ad_toast\" needs argument 0 or 1 following.", ShadowToast.getTextOfLatestToast());

        input.setText("switch_ad_toast x");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        // x is not a number at all, which gives a different message from an out-of-range one.
        assertEquals("Cannot parse \"x\".", ShadowToast.getTextOfLatestToast());

        input.setText("switch_ad_toast 1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A valid instruction dismisses the dialog and sets the static AdManager.debugToast.
        assertFalse(dialog.isShowing());
        assertTrue(AdManager.debugToast);
    }
}
