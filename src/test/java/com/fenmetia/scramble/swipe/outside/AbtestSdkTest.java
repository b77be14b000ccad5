/*
 * Tests how AbtestSdk fetches A/B test configurations and stores the results in the "WordAce"
 * preferences. The first test leaves "abtest.file" unset and triggers the fetch of all five tests
 * through EventHub message 17. The others point "abtest.file" at a temp JSON file keyed by test
 * number, "548" and "605", and rewrite it between calls. Results are read back through the
 * preference keys and through isInterstitialWild and isSubsShowUpOnStart. tearDown clears the
 * property so a file never leaks into the next test.
 */
package com.fenmetia.scramble.swipe.outside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fenmetia.scramble.swipe.network.EventHub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AbtestSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("WordAce", Context.MODE_PRIVATE);

    @After
    public void tearDown() {
        System.clearProperty("abtest.file");
    }

    @Test
    public void buyChannelUpdateStoresTheFiveConfigs() throws Exception {
        // Robolectric keeps static fields between tests: a new process has made no video fetch yet.
        Field count = AbtestSdk.class.getDeclaredField("videoFetchCount");
        count.setAccessible(true);
        // videoFetchCount is reset to zero because a value left by an earlier test would count as
        // fetches already made in this process.
        count.setInt(null, 0);
        // The buy channel SDK's answer (message 17) makes the app fetch the five tests again.
        EventHub.postMessage(17, 0, 0, "200");
        shadowOf(Looper.getMainLooper()).idle();
        // Each group of keys comes from one of the five tests. Ad unit prefixes, the banner reload
        // delay, and the choice plus config id of the interstitial and subscription tests must all
        // be stored.
        assertEquals("3,1", prefs.getString("video_choices", null));
        assertEquals(1780, prefs.getInt("abtest_id", -1));
        assertEquals("3760001", prefs.getString("video_id_prefix1", null));
        assertEquals("standin-admob-video", prefs.getString("video_id_prefix4", null));
        assertEquals("standin-facebook-video", prefs.getString("video_id_prefix5", null));
        assertEquals(30, prefs.getInt("bot_banner_reload_delay", -1));
        assertEquals(1, prefs.getInt("interstitial_wild", -1));
        assertEquals(54811, prefs.getInt("interstitial_wild_abconfig_id", -1));
        assertEquals(1, prefs.getInt("subscription_wild", -1));
        assertEquals(60511, prefs.getInt("subscription_wild_abconfig_id", -1));
        // Both stored choices of 1 make the two query methods true.
        assertTrue(AbtestSdk.isInterstitialWild(app));
        assertTrue(AbtestSdk.isSubsShowUpOnStart(app));
    }

    @Test
    public void otherStatusIsAskedAgainAfter70Seconds() throws Exception {
        File file = File.createTempFile("abtest", ".json");
        file.deleteOnExit();
        System.setProperty("abtest.file", file.getPath());
        // A reply with status 503 for test 548 counts as neither data nor an empty answer, so
        // nothing is stored and the fetch is asked again later.
        Files.writeString(file.toPath(), "{\"548\":{\"status\":503}}");
        AbtestSdk.fetchInterstitialWild(app, "200");
        shadowOf(Looper.getMainLooper()).idle();
        Files.writeString(file.toPath(), "{\"548\":{\"abtest_id\":1,\"filter_id\":2,"
                + "\"cfgs\":[{\"cfg_id\":9,\"function_choice\":2}]}}");
        // The file now holds a valid answer, but at 69 s the retry has not run, so the key is
        // still absent.
        ShadowLooper.idleMainLooper(69, TimeUnit.SECONDS);
        assertFalse(prefs.contains("interstitial_wild"));
        // The 70th second runs the retry. It reads the new file content and stores choice 2 with
        // config id 9.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, prefs.getInt("interstitial_wild", -1));
        assertEquals(9, prefs.getInt("interstitial_wild_abconfig_id", -1));
    }

    @Test
    public void emptyRepliesKeepTheStoredValuesAndAFirstZeroChoiceIsKept() throws Exception {
        // Running pending looper work first keeps earlier fetches from writing into the
        // preferences after they are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        prefs.edit().clear().commit();
        File file = File.createTempFile("abtest", ".json");
        file.deleteOnExit();
        System.setProperty("abtest.file", file.getPath());
        // Both tests answer with an empty cfgs array, which must store nothing for either key.
        Files.writeString(file.toPath(), "{\"548\":{\"abtest_id\":1,\"filter_id\":2,\"cfgs\":[]},"
                + "\"605\":{\"abtest_id\":1,\"filter_id\":2,\"cfgs\":[]}}");
        AbtestSdk.fetchInterstitialWild(app, "200");
        AbtestSdk.fetchSubscriptionWild(app, "200");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("interstitial_wild"));
        assertFalse(prefs.contains("subscription_wild"));

        // A first answer with function_choice 0 and cfg_id 7 is stored even though the choice is
        // zero.
        Files.writeString(file.toPath(), "{\"548\":{\"abtest_id\":1,\"filter_id\":2,"
                + "\"cfgs\":[{\"cfg_id\":7,\"function_choice\":0}]}}");
        AbtestSdk.fetchInterstitialWild(app, "200");
        shadowOf(Looper.getMainLooper()).idle();
        // a new process reads the choice back from the preferences
        Field choice = AbtestSdk.class.getDeclaredField("interstitialWildChoice");
        choice.setAccessible(true);
        // Setting the cached choice to −1 makes isInterstitialWild read the stored value, as a new
        // process would. The stored 0 then makes it false.
        choice.setInt(null, -1);
        assertFalse(AbtestSdk.isInterstitialWild(app));
    }
}
