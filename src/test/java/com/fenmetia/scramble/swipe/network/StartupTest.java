/*
 * Tests the start path of GameApplication and the calls the game makes into GameActivity and
 * Crypto. startAgain clears the private static sharedPrefsLoaded through reflection, so initSdk
 * behaves as in a fresh process. It then polls until the preferences are loaded and the
 * "word_facebook_install" statistic is logged. The assertions read StatisticsManager and DWM log
 * lines, the "WordAce" preferences and statics such as the buy channel and the advertising ID.
 * Robolectric keeps statics between tests, so tests that change them restore them in finally.
 * Other tests cover the channel file named by "buychannel.settings", consent, Crypto round trips,
 * the GMT+8 time stamp and the delayed process kill.
 */
package com.fenmetia.scramble.swipe.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import com.fenmetia.scramble.swipe.GameActivity;
import com.fenmetia.scramble.swipe.GameApplication;
import com.fenmetia.scramble.swipe.R;
import com.fenmetia.scramble.swipe.daemon.MainProcessService;
import com.fenmetia.scramble.swipe.statistics.StatisticsUploader;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zaltanex.gamesdk.GameSdkApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private GameApplication app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = (GameApplication) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("WordAce", 0);
        // The sleep and idle let background work begun by the application's own onCreate finish
        // before the test changes preferences.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> stats(String part) {
        // Collects the StatisticsManager messages that contain the given text, in logging order.
        // The empty string matches every line.
        return ShadowLog.getLogsForTag("StatisticsManager").stream().map(l -> l.msg)
                .filter(m -> m.contains(part)).collect(Collectors.toList());
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, then asserts. A condition
        // that never holds therefore fails the test instead of hanging it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Field appStatic(String name) throws Exception {
        // getDeclaredField reaches private statics, and setAccessible is needed before get or set.
        // The null receiver in callers works because the fields are static.
        Field f = GameApplication.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static boolean prefsLoaded() {
        try {
            return appStatic("sharedPrefsLoaded").getBoolean(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The SDK part of a start in a new process (the once-per-process flag cleared). */
    private void startAgain() throws Exception {
        // Without clearing this flag initSdk treats the process as already started, so the loading
        // and first-start work would not run again.
        appStatic("sharedPrefsLoaded").setBoolean(null, false);
        ShadowLog.reset();
        app.initSdk();
        // Waiting for both signals ensures the preferences are loaded and the install statistic is
        // written before the final idle runs main-thread work.
        waitFor(() -> prefsLoaded() && !stats("word_facebook_install").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRecordsBasicInfoAndNewUserOnlyOnTheFirstStart() throws Exception {
        // The application's own start must already have started MainProcessService.
        assertEquals(MainProcessService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Clearing the preferences makes the next start count as the first.
        prefs.edit().clear().commit();
        startAgain();
        List<String> basic = stats("abtest=-1");
        // The first start writes three basic-info lines with "abtest=-1". Only the first reports
        // new_user=true; the second already reports false.
        assertEquals(3, basic.size());
        assertTrue(basic.get(0).contains("new_user=true"));
        assertTrue(basic.get(1).contains("new_user=false"));
        // The install event goes out as statistic 101 1554 with the event name between "||"
        // separators.
        assertTrue(stats("uploadStaticData 101 1554").get(0).contains("||word_facebook_install||"));
        assertSame(app, GameSdkApi.sContext);

        // A second start with the preferences kept still uploads basic info but must never report
        // a new user again.
        startAgain();
        assertFalse(stats("upLoadBasicInfoStaticData 19").isEmpty());
        assertTrue(stats("new_user=true").isEmpty());
    }

    @Test
    public void attributedChannelReachesUpdateBuyChannelButAnOldUserKeepsHis() throws Exception {
        // The temp properties file supplies an attributed channel that initSdk reads through the
        // "buychannel.settings" system property.
        File settings = File.createTempFile("buychannel", ".properties");
        try (FileWriter w = new FileWriter(settings)) {
            w.write("buy_channel=fb_ads\n");
        }
        System.setProperty("buychannel.settings", settings.getPath());
        try {
            prefs.edit().clear().commit();
            startAgain();
            assertEquals("fb_ads", GameApplication.getBuyChannel());
            // The attributed channel is written to the preferences asynchronously, so the test
            // polls instead of reading once.
            waitFor(() -> "fb_ads".equals(prefs.getString("buy_channel", null)));

            // An old user who already has a stored channel keeps it, even though the file still
            // says fb_ads.
            prefs.edit().clear().putBoolean("new_user", false).putString("buy_channel", "old_ch").commit();
            startAgain();
            assertEquals("old_ch", GameApplication.getBuyChannel());
        } finally {
            System.clearProperty("buychannel.settings");
            // Restores the static channel to "200", which other tests in this class pass, so later
            // tests never see fb_ads or old_ch.
            appStatic("buyChannel").set(null, "200");
        }
    }

    @Test
    public void advertisingIdReachesTheAdsAsMessage18() throws Exception {
        // Resetting both the static ID and its preferences means the start has no ID yet and must
        // fetch one.
        GameApplication.advertisingId = "UNABLE-TO-RETRIEVE";
        app.getSharedPreferences("advertising_id", 0).edit().clear().commit();
        startAgain();
        waitFor(() -> GameApplication.hasAdvertisingId());
        // The short sleep and idle deliver message 18 on the main thread after hasAdvertisingId
        // turns true.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        String id = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        assertEquals(id, GameApplication.advertisingId);
        // A DWM line ending in "-> " plus the ID shows the ID was passed on as message 18.
        assertTrue(ShadowLog.getLogsForTag("DWM").stream().anyMatch(l -> l.msg.contains("-> " + id)));
    }

    @Test
    public void withoutConsentNoSdkIsSetUp() throws Exception {
        // With consent stored as false, onCreate must leave GameSdkApi.sContext null and write no
        // statistics line at all.
        prefs.edit().putBoolean("gdpr_is user_agree", false).commit();
        GameSdkApi.sContext = null;
        ShadowLog.reset();
        app.onCreate();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(GameSdkApi.sContext);
        assertTrue(stats("").isEmpty());
    }

    @Test
    public void gameCallsAnswerFromTheDevice() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // bths seals the bytes into a string and sds opens it again. Decoding the string as Base64
        // and calling dt with Crypto.GAME_KEY also gives the text back, so the sealed form is
        // Base64 of data encrypted under GAME_KEY.
        String sealed = activity.bths("level 7: PLANET".getBytes("UTF-8"));
        assertEquals("level 7: PLANET", activity.sds(sealed));
        assertEquals("level 7: PLANET", new String(activity.dt(Base64.decode(sealed, 0), Crypto.GAME_KEY), "UTF-8"));

        // hasMarket turns true only once a package named com.android.vending is installed.
        assertFalse(activity.hasMarket());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        assertTrue(activity.hasMarket());
        assertTrue(activity.hasNetwork());
        // Removing the active network info makes hasNetwork false.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(activity.hasNetwork());
        assertEquals(1, activity.getVersionCode());
        assertEquals(app.getFilesDir().getCanonicalPath(), activity.getInternalStorage());
    }

    @Test
    public void foreignOrTamperedTextIsNotDecodedAndDoesNotThrow() {
        String gpKey = app.getString(R.string.gp_key);
        // Text that Crypto did not produce is returned as it is by decrypt.
        assertEquals(gpKey, Crypto.decrypt(gpKey));
        byte[] sealed = Base64.decode(Crypto.encryptBytesToString("coins=90".getBytes()), 0);
        // Flipping one bit of the last sealed byte makes decryptString return null instead of
        // throwing.
        sealed[sealed.length - 1] ^= 1;
        assertNull(Crypto.decryptString(Base64.encodeToString(sealed, 0)));
        // Opening sealed bytes with a different key also gives null.
        assertNull(Crypto.decryptBytes(sealed, "another key"));
    }

    @Test
    public void statistic59IsStampedInGmt8AndLeavesTheDeviceZone() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone utc = TimeZone.getTimeZone("UTC");
            TimeZone.setDefault(utc);
            ShadowLog.reset();
            StatisticsUploader.getInstance(app).upload59Statistics("t", "", "", "", "");
            assertEquals(utc, TimeZone.getDefault());
            // Field index 2 after splitting on "||" is the time stamp of the first statistic 59
            // line.
            String time = stats("upLoadStaticData 59").get(0).split("\\|\\|")[2];
            SimpleDateFormat gmt8 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            gmt8.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            // Parsing that stamp as GMT+8 must give the current time within 5 s. Together with the
            // zone check above, this shows the stamp is formatted in GMT+8 without changing the
            // JVM default zone.
            assertEquals(System.currentTimeMillis(), gmt8.parse(time).getTime(), 5000);
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void killProcessDelayedReturnsAtOnceAndKillsAfterTheDelay() throws Exception {
        GameApplication.killProcessDelayed(app, 1000);
        // The call returns before the kill, and waitFor then allows about five seconds for the
        // 1000 ms delay to pass.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
