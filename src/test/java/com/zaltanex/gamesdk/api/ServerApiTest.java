/*
 * Tests ServerApi calls against a GameServer started once per class on a free local port. The port
 * is handed to the SDK through the "gamesdk.server" system property. Blocking calls return a
 * Response checked by json(). Callback calls are awaited by await, which also idles the main
 * looper so callbacks and dialogs posted there run. The tests cover the sign-in chain from
 * authorize through fetchOpenId, payment and code redemption, feedback and FAQ, backup round
 * trips, the rating dialog and statistics reports. await and server are public static so
 * EventTrackerTest can reuse them.
 */
package com.zaltanex.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.base.http.HttpCallback;
import com.base.http.request.Request;
import com.base.http.response.Response;
import com.zaltanex.gamesdk.BackupDataCallback;
import com.zaltanex.gamesdk.FeedbackListener;
import com.zaltanex.gamesdk.account.facebook.FacebookOpenIdProvider;
import com.zaltanex.gamesdk.common.error.ApiException;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    @BeforeClass
    public static void server() {
        // Port 0 lets the server pick any free port. start returns the chosen port, which becomes
        // part of the address.
        System.setProperty("gamesdk.server", "127.0.0.1:" + GameServer.start(0));
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds. Each round idles the main looper, because
        // callbacks posted there would otherwise never run on Robolectric's paused looper.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static JSONObject json(Response r) throws Exception {
        // The code is checked before parsing, so a failed call reports its status instead of a
        // JSON error.
        assertEquals(200, r.getCode());
        return new JSONObject(r.getBody());
    }

    static String openId(String token) throws Exception {
        return json(ServerApi.fetchOpenId(token)).getString("openid");
    }

    @Test
    public void authorizeThenOpenIdAndReportsTiming() throws Exception {
        // The access token from authorize is what fetchOpenId needs. Open ids begin with "oid_",
        // and the call logs an "interface_time" event under zaltanexEvent.
        String token = json(ServerApi.authorize("basic", "token")).getString("access_token");
        assertTrue(openId(token).startsWith("oid_"));
        assertTrue(ShadowLog.getLogsForTag("zaltanexEvent").toString().contains("interface_time"));
    }

    @Test(expected = ApiException.class)
    public void fetchOpenIdWithoutTokenThrows() throws Exception {
        // An empty token throws ApiException, so the test passes only through that exception.
        ServerApi.fetchOpenId("");
    }

    @Test
    public void facebookUsersAndSignIn() throws Exception {
        // Two comma-separated ids give two users back, and signing in with "a" returns "a" as the
        // open id.
        assertEquals(2, json(ServerApi.fetchFacebookUsers("a,b")).getJSONArray("users").length());
        assertEquals("a", json(ServerApi.authorizeFacebook("facebook", "a")).getString("openid"));
    }

    @Test
    public void paymentsAnswerUnpaid() throws Exception {
        JSONObject order = json(ServerApi.preorderPurchase("oid_1", "pkg", "coins"));
        assertEquals("UNPAID", order.getString("status"));
        // The verificationId from the preorder is passed to the verify and acknowledge calls, and
        // all three report "UNPAID".
        String vid = order.getString("verificationId");
        assertEquals("UNPAID", json(ServerApi.verifyPurchase("o1", "oid_1", "pkg", "coins", "t", "0.99", vid)).getString("status"));
        assertEquals("UNPAID", json(ServerApi.acknowledgePurchase("oid_1", vid)).getString("status"));
    }

    @Test
    public void redeemCodeOnce() throws Exception {
        AtomicReference<Response> answer = new AtomicReference<>();
        HttpCallback cb = new HttpCallback() {
            public void onComplete(Response response) { answer.set(response); }
            public void onError(Exception e) { }
        };
        ServerApi.consumeCode("oid_2", "WORDS100", cb);
        await(() -> answer.get() != null);
        assertEquals("CONSUMED", json(answer.get()).getString("status"));
        answer.set(null);
        // The same code redeemed a second time answers 404, while acknowledging the first
        // consumption still gives "ACKNOWLEDGED".
        ServerApi.consumeCode("oid_2", "WORDS100", cb);
        await(() -> answer.get() != null);
        assertEquals(404, answer.get().getCode());
        assertEquals("ACKNOWLEDGED", json(ServerApi.acknowledgeConsumption("oid_2", "WORDS100")).getString("status"));
    }

    @Test
    public void feedbackReachesOnSuccessAndFaqOpens() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        ServerApi.submitFeedback(Arrays.asList("bug"), "stuck", "me@example.com", new FeedbackListener() {
            public void onSuccess() { result.set("ok"); }
            public void onFailure(Exception e) { result.set(e.toString()); }
        });
        await(() -> result.get() != null);
        assertEquals("ok", result.get());
        // getFaqUrl points at the same server, and a plain GET returns a page containing the FAQ
        // heading.
        assertTrue(new Request.Builder().url(ServerApi.getFaqUrl()).build().execute().getBody().contains("<h1>FAQ</h1>"));
    }

    @Test
    public void backupUploadedAndDownloaded() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        BackupDataCallback cb = new BackupDataCallback() {
            public void onSuccess(String data) { result.set(data); }
            public void onFailed(int code, Exception e) { result.set("failed " + code); }
        };
        // The guest token is exchanged for an open id first, and the upload is made under that id.
        String openId = openId(FacebookOpenIdProvider.getGuestToken());
        ServerApi.uploadBackup(openId, "progress", 3, new JSONObject().put("level", 7), cb);
        await(() -> result.get() != null);
        assertTrue(result.get(), result.get().contains("ok"));
        result.set(null);
        // Downloading the "progress" key returns JSON whose data array holds the saved content as
        // a string. That string is itself JSON, with level 7.
        ServerApi.downloadBackup("progress", cb);
        await(() -> result.get() != null);
        JSONObject saved = new JSONObject(result.get()).getJSONArray("data").getJSONObject(0);
        assertEquals(7, new JSONObject(saved.getString("content")).getInt("level"));
    }

    @Test
    public void ratingGuideShownUntilRated() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServerApi.showRatingGuide(activity, "Enjoying the game?");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        ShadowAlertDialog.reset();
        // After the rating, a second request must show no dialog. The sleep and idle give a
        // delayed display the chance to appear before checking for null.
        ServerApi.showRatingGuide(activity, "Enjoying the game?");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void reportStatisticsAnswered() throws Exception {
        AtomicReference<Response> answer = new AtomicReference<>();
        ServerApi.reportStatistics("oid_3", new HttpCallback() {
            public void onComplete(Response response) { answer.set(response); }
            public void onError(Exception e) { }
        });
        await(() -> answer.get() != null);
        // The report is answered with the same open id it was sent with.
        assertEquals("oid_3", json(answer.get()).getString("openid"));
    }
}
