/*
 * Robolectric tests for in-app billing, run through GameActivity. The game's messages are posted
 * through EventHub, and replies are read back as JSON from the UnityPlayer log tag. launch can
 * bind PlayStoreStandIn as the billing service and add a Google account. startBilling waits until
 * all twelve products are reported with 4005. The paid-purchase test routes HTTP through
 * PurchaseCheckServer as a proxy, and tearDown resets the server and clears the proxy properties.
 */
package com.fenmetia.scramble.swipe.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.PlayStoreStandIn;
import com.fenmetia.scramble.swipe.GameActivity;
import com.fenmetia.scramble.swipe.GoldenFingerHandler;
import com.fenmetia.scramble.swipe.network.EventHub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.PurchaseCheckServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Product ids are the package name plus a suffix, so COINS is
     * com.fenmetia.scramble.swipe_coins_100.
     */
    static final String PKG = "com.fenmetia.scramble.swipe";
    static final String COINS = PKG + "_coins_100";

    Application app = RuntimeEnvironment.getApplication();
    PlayStoreStandIn store;

    @After
    public void tearDown() {
        PurchaseCheckServer.pay(false);
        PurchaseCheckServer.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private GameActivity launch(boolean storeOnDevice, String account) {
        // A null account leaves AccountManager empty, which buyWithoutAccountShowsPayFailDialog
        // relies on.
        if (account != null) {
            shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
        }
        store = new PlayStoreStandIn();
        if (storeOnDevice) {
            // The billing bind intent reaches the store object only when storeOnDevice is set;
            // otherwise no service answers it.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", PlayStoreStandIn.class.getName()), store);
        }
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** What reached the game with this message code: {what, arg1, arg2, extra}. */
    private static List<JSONObject> game(int what) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Logged lines carry text before the JSON. Everything from the first { is parsed, and
            // lines without one are skipped.
            int b = item.msg.indexOf('{');
            JSONObject o = b < 0 ? null : new JSONObject(item.msg.substring(b));
            if (o != null && o.optInt("what") == what) {
                out.add(o);
            }
        }
        return out;
    }

    private static void until(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of 25 ms real sleep (5 s). The main looper is idled each round, so
        // results handed back from background threads get delivered.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a timeout fails with a message instead of passing
        // silently.
        assertTrue("timed out", done.call());
    }

    private void post(int what, int arg1, String text) {
        EventHub.postMessage(what, arg1, 0, text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int owned(String type) throws Exception {
        // Asks the store with API version 3 and no continuation token, and counts the owned-item
        // list.
        return store.getPurchases(3, PKG, type, null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size();
    }

    private void startBilling() throws Exception {
        // Message 1 starts billing. Completion is judged by twelve 4005 replies, one per product.
        post(1, 0, null);
        until(() -> game(4005).size() >= 12);
    }

    @Test
    public void setUpReportsEachProductUnbought() throws Exception {
        launch(true, null);
        startBilling();
        List<JSONObject> msgs = game(4005);
        assertEquals(12, msgs.size());
        for (int i = 0; i < 12; i++) {
            // Products are reported in order 0 to 11, none of them owned. The last extra is the
            // sku followed by |0.
            assertEquals(i, msgs.get(i).getInt("arg1"));
            assertEquals(0, msgs.get(i).getInt("arg2"));
        }
        assertEquals(PKG + "_diamond_weekly|0", msgs.get(11).getString("extra"));
    }

    @Test
    public void withoutStoreFallbackReportsStoredPurchases() throws Exception {
        // Writes a stored purchase into 900913.dat before launch. With no store bound, the
        // activity reports from this file.
        Files.write(new File(app.getFilesDir(), "900913.dat").toPath(), (PKG + "_remove_ads=true\n").getBytes());
        launch(false, null);
        post(1, 0, null);
        // Nothing is reported until 10 s of fake time pass. Index 8, the remove_ads entry, then
        // reads 1.
        assertEquals(0, game(4005).size());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        List<JSONObject> msgs = game(4005);
        assertEquals(12, msgs.size());
        assertEquals(1, msgs.get(8).getInt("arg2"));
        assertEquals(0, msgs.get(0).getInt("arg2"));
    }

    @Test
    public void buyWithoutAccountShowsPayFailDialog() throws Exception {
        launch(true, null);
        startBilling();
        // With no account added, buying COINS shows an alert dialog instead of starting a
        // purchase.
        post(4004, 0, COINS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }

    private void buy(Activity activity, String sku) throws Exception {
        post(4004, 0, sku);
        // The buy starts an intent-sender request. Its request code is reused to hand
        // PlayStoreStandIn's answer to onActivityResult, the way a result from the store activity
        // arrives.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        Instrumentation.ActivityResult answer = PlayStoreStandIn.answerPendingBuy();
        shadowOf(activity).callOnActivityResult(requestCode, answer.getResultCode(), answer.getResultData());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyEndsUnpaidWhenTheStoreDoesNotComplete() throws Exception {
        GameActivity activity = launch(true, "player@gmail.com");
        startBilling();
        buy(activity, COINS);
        // Without sell(true), the answer is not a completed purchase. Nothing is owned, no
        // thirteenth 4005 arrives, and no j005 statistic is logged.
        assertEquals(0, owned("inapp"));
        assertEquals(12, game(4005).size());
        assertTrue(ShadowLog.getLogsForTag("StatisticsManager").stream().noneMatch(l -> l.msg.contains("j005")));
    }

    @Test
    public void paidConsumableReachesGameIsStoredAndConsumed() throws Exception {
        int port = PurchaseCheckServer.start(0);
        // The app's HTTP goes through a local proxy on the port that PurchaseCheckServer.start
        // returned, and pay(true) makes its check report paid.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        PurchaseCheckServer.pay(true);
        // ANDROID_ID is set before launch, so the app reads the same value on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9d3b7e64");
        GameActivity activity = launch(true, "player@gmail.com");
        PlayStoreStandIn.sell(true);
        startBilling();
        buy(activity, COINS);
        assertTrue(ShadowLog.getLogsForTag("StatisticsManager").stream()
                .anyMatch(l -> l.msg.contains("j005") && l.msg.contains(COINS)));
        // The thirteenth 4005 and the consumption both happen off the main thread, so both are
        // polled for.
        until(() -> game(4005).size() == 13 && owned("inapp") == 0);
        JSONObject bought = game(4005).get(12);
        assertEquals(0, bought.getInt("arg1"));
        // The thirteenth report is product 0 with arg2 1, and the purchase is written to
        // 900913.dat as the sku followed by =true.
        assertEquals(1, bought.getInt("arg2"));
        String stored = new String(Files.readAllBytes(new File(app.getFilesDir(), "900913.dat").toPath()));
        assertTrue(stored.contains(COINS + "=true"));
    }

    @Test
    public void cancelIapConsumesTheOwnedItem() throws Exception {
        GameActivity activity = launch(true, null);
        // COINS is owned before billing starts, so its first report already has arg2 1.
        PlayStoreStandIn.own("inapp", COINS);
        startBilling();
        assertEquals(1, game(4005).get(0).getInt("arg2"));
        // The instruction names the product by its suffix and must end with the item no longer
        // owned.
        new GoldenFingerHandler().handleInstruction(activity, "cancel_iap:coins_100", 0);
        until(() -> owned("inapp") == 0);
    }

    @Test
    public void restoreRequestAnswersFromWhatIsKnown() throws Exception {
        launch(true, null);
        PlayStoreStandIn.own("inapp", PKG + "_remove_ads");
        startBilling();
        // 4006 with arg1 8 repeats a known product's state, owned remove_ads with arg2 1. With
        // arg1 -1 and an unknown sku, the reply echoes -1 and the sku in extra. Together with the
        // twelve start-up reports, that makes 14.
        post(4006, 8, null);
        post(4006, -1, "other.sku");
        List<JSONObject> msgs = game(4005);
        assertEquals(14, msgs.size());
        assertEquals(1, msgs.get(12).getInt("arg2"));
        assertEquals(-1, msgs.get(13).getInt("arg1"));
        assertEquals("other.sku", msgs.get(13).getString("extra"));
    }
}
