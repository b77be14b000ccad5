/*
 * Builds and sends the SDK's HTTP calls to two hosts: an account host for OAuth, Facebook,
 * feedback, FAQ, config, backup and statistics calls, and a payment host for purchase verification
 * and code redemption. A static initializer picks both host names once from a config flag, warms
 * the DNS cache for them and derives the https base URLs that the request methods read. Each
 * request starts from newGetRequest or newPostRequest, which add client_id, a millisecond
 * timestamp and a signed X-Auth-Token header; each method then adds its own path, parameters and
 * body. Synchronous methods return the Response, or null on failure, and report elapsed time to
 * StatisticsReporter, while asynchronous ones hand an AsyncCall to the shared HttpClient and pass
 * results to the caller's callback, some of them through a main-thread Handler.
 */
package com.zaltanex.gamesdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.http.HttpCallback;
import com.base.http.HttpClient;
import com.base.http.HttpMethod;
import com.base.http.call.AsyncCall;
import com.base.http.dns.DNSUtils;
import com.base.http.request.Request;
import com.base.http.response.Response;
import com.facebook.AccessToken;
import com.zaltanex.gamesdk.BackupDataCallback;
import com.zaltanex.gamesdk.FeedbackListener;
import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.Logger;
import com.zaltanex.gamesdk.StringCallback;
import com.zaltanex.gamesdk.account.facebook.FacebookOpenIdProvider;
import com.zaltanex.gamesdk.account.device.DeviceIdProvider;
import com.zaltanex.gamesdk.common.device.DeviceInfo;
import com.zaltanex.gamesdk.common.error.ApiException;
import com.zaltanex.gamesdk.common.error.ArgumentChecker;
import com.zaltanex.gamesdk.util.ConfigStore;
import com.zaltanex.gamesdk.util.PrefsStore;
import com.zaltanex.gamesdk.util.StringDecoder;
import com.zaltanex.gamesdk.statistics.StatisticsReporter;
import com.zaltanex.gamesdk.widget.GuideDialog;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {
    /**
     * Hosts and base URLs are filled once by the static block below and only read afterwards; the
     * empty strings last only until class initialization finishes.
     */
    private static String baseUrl = "";
    private static String apiHost = "";
    private static String payHost = "";
    private static String payBaseUrl = "";
    static {
        // 使用新的服务器地址
        if (ConfigStore.getInstance(GameSdkApi.getContext()).isEnabled("cfg_commerce_is_new_url")) {
            apiHost = "api.sdk.example";
            payHost = "payapi.sdk.example";
        } else {
            // The fallback host names are kept encoded and are turned into plain names through
            // StringDecoder when the class loads.
            apiHost = StringDecoder.decode("YXBpLmh1bHVqb3kuY29t");
            payHost = StringDecoder.decode("Z2FtZXBheWFwaS5nb21vLmNvbQ==");
        }
        DNSUtils.cache(true, apiHost, payHost);
        baseUrl = "https://" + apiHost;
        payBaseUrl = "https://" + payHost;
    }

    /**
     * Starting point for every GET call: adds timestamp, client_id and device info as parameters
     * and asks the builder to sign the request into the X-Auth-Token header with the app secret;
     * callers then add url, path and their own parameters before build().
     */
    private static Request.Builder newGetRequest() {
        String deviceInfo = DeviceInfo.getDeviceInfo(GameSdkApi.sContext);
        return new Request.Builder()
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
                .method(HttpMethod.GET)
                .sign(true, "X-Auth-Token", GameSdkApi.sAppSecret)
                .addHeader("User-Agent", "game-sdk-client/1.0")
                .addParams("client_id", GameSdkApi.sClientId)
                .addParams("device", deviceInfo);
    }

    /**
     * POST counterpart of newGetRequest without the device parameter, so submitFeedback,
     * uploadBackup and reportStatistics add it as a parameter themselves, and most payment calls
     * put device info into the JSON body instead.
     */
    public static Request.Builder newPostRequest() {
        Request.Builder builder = new Request.Builder();
        builder.method(HttpMethod.POST)
                .addHeader("User-Agent", "game-sdk-client/1.0")
                .sign(true, "X-Auth-Token", GameSdkApi.sAppSecret)
                .addParams("client_id", GameSdkApi.sClientId)
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()));
        return builder;
    }

    /**
     * Blocks the calling thread in execute() and returns the server Response, or null when the
     * call fails with IOException.
     */
    public static Response authorize(String scope, String responseType) {
        if (responseType == null || scope == null) {
            ArgumentChecker.fail("responseType or scope can't be null");
        }
        try {
            // The timer spans only build and execute, so the reported figure is network time; for
            // example, begin 1000 and end 1350 give the string "350".
            long begin = System.currentTimeMillis();
            Response response = newGetRequest()
                    .url(baseUrl)
                    .path("/oauth2/authorize")
                    .tag("AUTHORIZE")
                    .addHeader("host", apiHost)
                    .addParams("scope", scope)
                    .addParams("response_type", responseType)
                    .build()
                    .execute();
            long end = System.currentTimeMillis();
            StatisticsReporter.reportDetail(GameSdkApi.sContext, StatisticsReporter.StatisticsEvent.interface_time, "1", end - begin + "");
            return response;
        } catch (IOException e) {
            // Only failures are recorded under au_opt, as "0" with the exception text; a returned
            // response is not checked for its HTTP status.
            StatisticsReporter.reportDetail(GameSdkApi.sContext, StatisticsReporter.StatisticsEvent.au_opt, "0", e.toString());
            return null;
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as invalid, so either one throws ApiException
     * before any network work.
     */
    public static Response fetchOpenId(String token) throws ApiException {
        if (TextUtils.isEmpty(token)) throw new ApiException("token is invalid");
        try {
            long begin = System.currentTimeMillis();
            Response response = newGetRequest()
                    .url(baseUrl)
                    .path("/oauth2/me")
                    .tag("OPENID")
                    .addHeader("host", apiHost)
                    .addParams("access_token", token)
                    .build()
                    .execute();
            long end = System.currentTimeMillis();
            StatisticsReporter.reportDetail(GameSdkApi.sContext, StatisticsReporter.StatisticsEvent.interface_time, "2", end - begin + "");
            // get_openid "1" is reported as soon as execute returns, whatever status code the
            // response carries; the IOException branch reports "0" and returns null.
            StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.StatisticsEvent.get_openid, "1");
            return response;
        } catch (IOException e) {
            StatisticsReporter.reportDetail(GameSdkApi.sContext, StatisticsReporter.StatisticsEvent.get_openid, "0", e.toString());
            return null;
        }
    }

    /**
     * The whole id list travels as a single "openids" parameter in whatever form the caller joined
     * it; failures are only logged and give null, with no statistics.
     */
    public static Response fetchFacebookUsers(String openIds) {
        if (openIds == null) {
            ArgumentChecker.fail("openIds can't be null");
        }
        try {
            return newGetRequest()
                    .url(baseUrl)
                    .path("/facebook/users")
                    .addHeader("host", apiHost)
                    .addParams("openids", openIds)
                    .build()
                    .execute();
        } catch (IOException e) {
            Logger.debug(e.getMessage());
            return null;
        }
    }

    /**
     * On IOException the stack trace is printed and null is returned; no timing or failure event
     * is reported for this call.
     */
    public static Response authorizeFacebook(String socialType, String openid) {
        if (socialType == null || openid == null) {
            ArgumentChecker.fail("socialType or openId can't be null");
        }
        try {
            return newGetRequest()
                    .url(baseUrl)
                    .path("/authorize/facebook")
                    .addHeader("host", apiHost)
                    .addParams("social_type", socialType)
                    .addParams("openid", openid)
                    .build()
                    .execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts {payType, openId, payload:{packageName, productId}, device} to the payment host and
     * returns the Response, with no argument check on the inputs.
     */
    public static Response preorderPurchase(String openId, String packageName, String productId) {
        try {
            JSONObject orderObject = new JSONObject();
            orderObject.put("packageName", packageName);
            orderObject.put("productId", productId);

            JSONObject object = new JSONObject();
            object.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            object.put("openId", openId);
            object.put("payload", orderObject);
            object.put("device", DeviceInfo.getDeviceInfo(GameSdkApi.sContext));
            Logger.debug("payOrder : " + object);
            long begin = System.currentTimeMillis();
            Response response = newPostRequest()
                    .url(payBaseUrl)
                    .path("/v2/payment/verification/preorder")
                    .addHeader("Content-Type", "application/json")
                    .tag("PAY")
                    .content(object.toString())
                    .build()
                    .execute();
            long end = System.currentTimeMillis();
            StatisticsReporter.reportDetail(GameSdkApi.sContext, StatisticsReporter.StatisticsEvent.interface_time, "6", end - begin + "");
            // A JSONException is only logged and an IOException is reported under gp_pay_preorder;
            // both fall through to the final return, so null stands for either failure.
            return response;
        } catch (JSONException e) {
            Logger.debugWithTag("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            StatisticsReporter.reportDetail(GameSdkApi.sContext, StatisticsReporter.StatisticsEvent.gp_pay_preorder, "0", e.toString());
        }
        return null;
    }

    /**
     * 校验Google订单
     *
     * @return 服务端返回的响应结果
     */
    public static Response verifyPurchase(String orderId, String openId, String packageName, String productId, String token, String money, String deviceId) {
        // TextUtils.isEmpty counts null and "" alike as missing for these four fields; money and
        // deviceId are not checked here.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(token)) {
            ArgumentChecker.fail("orderId or openId or packageName or productId or token can not be null");
        }
        try {
            JSONObject orderObject = new JSONObject();
            orderObject.put("packageName", packageName);
            orderObject.put("productId", productId);
            orderObject.put("token", token);
            orderObject.put("orderId", orderId);
            orderObject.put("price", money);
            // With org.json, putting a null value removes the key, so a null money or deviceId
            // leaves price or verificationId out of the payload rather than sending JSON null.
            orderObject.put("verificationId", deviceId);

            JSONObject object = new JSONObject();
            object.put("openId", openId);
            object.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            object.put("payload", orderObject);
            object.put("device", DeviceInfo.getDeviceInfo(GameSdkApi.sContext));
            Logger.debug("payVerification : " + object);
            long begin = System.currentTimeMillis();
            Response response = newPostRequest()
                    .url(payBaseUrl)
                    .path("/v2/payment/verification")
                    .addHeader("Content-Type", "application/json")
                    .tag("PAY")
                    .content(object.toString())
                    .build()
                    .execute();
            long end = System.currentTimeMillis();
            // Elapsed time goes out under the label "5", while preorder uses "6" and
            // acknowledgement "7", so the three payment steps stay apart in the timing event.
            StatisticsReporter.reportDetail(GameSdkApi.sContext, StatisticsReporter.StatisticsEvent.interface_time, "5", end - begin + "");
            return response;
        } catch (JSONException e) {
            Logger.debugWithTag("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            StatisticsReporter.reportDetail(GameSdkApi.sContext, StatisticsReporter.StatisticsEvent.gp_pay_check, "0", e.toString());
        }
        return null;
    }

    // 发送交付结果到服务器
    public static Response acknowledgePurchase(String openId, String verificationId) {
        // Confirms delivery by sending only the verificationId inside payload; its IOException is
        // reported under gp_pay_delivery, the same event acknowledgeConsumption uses, so both
        // kinds of failure land together.
        try {
            JSONObject orderJsonObject = new JSONObject();
            orderJsonObject.put("verificationId", verificationId);

            JSONObject object = new JSONObject();
            object.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            object.put("openId", openId);
            object.put("payload", orderJsonObject);
            object.put("device", DeviceInfo.getDeviceInfo(GameSdkApi.sContext));
            Logger.debug("deliveryVerification : " + object);
            long begin = System.currentTimeMillis();
            Response response = newPostRequest()
                    .url(payBaseUrl)
                    .path("/v2/payment/verification/acknowledgement")
                    .addHeader("Content-Type", "application/json")
                    .tag("PAY")
                    .content(object.toString())
                    .build()
                    .execute();
            long end = System.currentTimeMillis();
            StatisticsReporter.reportDetail(GameSdkApi.sContext, StatisticsReporter.StatisticsEvent.interface_time, "7", end - begin + "");
            return response;
        } catch (JSONException e) {
            Logger.debugWithTag("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            StatisticsReporter.reportDetail(GameSdkApi.sContext, StatisticsReporter.StatisticsEvent.gp_pay_delivery, "0", e.toString());
        }
        return null;
    }


    // 消耗兑换码
    public static void consumeCode(String openId, String code, final HttpCallback callback) {
        // Unlike the other payment calls, the body's device value comes from getPayDeviceInfo, and
        // the request runs asynchronously instead of returning a Response.
        try {
            JSONObject object = new JSONObject();
            object.put("openId", openId);
            object.put("code", code);
            object.put("device", DeviceInfo.getPayDeviceInfo(GameSdkApi.sContext));
            Logger.debug("patcherObject : " + object);
            Request request = newPostRequest()
                    .url(payBaseUrl)
                    .path("/v1/consumablecode/consumption")
                    .addHeader("Content-Type", "application/json")
                    .tag("PAY")
                    .content(object.toString())
                    .build();
            // The wrapper only forwards results so that a null callback is tolerated; results
            // arrive on whatever thread HttpClient uses for callbacks, not on the main thread.
            AsyncCall call = new AsyncCall(request, new HttpCallback() {
                @Override
                public void onComplete(Response response) {
                    if (callback != null) {
                        callback.onComplete(response);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });
            HttpClient.getInstance().sendAsyncCall(call);
        } catch (JSONException e) {
            // A JSON build failure is delivered through onError at once, on the caller's thread,
            // and no request is sent.
            Logger.debugWithTag("Http.java PayVerify", e.toString());
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
    
    // 发送交付结果到服务器
    public static Response acknowledgeConsumption(String openId, String code) {
        // The body holds payType, openId and code only, with no payload object and no device
        // field, and timing is reported under "8".
        try {
            JSONObject object = new JSONObject();
            object.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            object.put("openId", openId);
            object.put("code", code);
            Logger.debug("deliveryVerification : " + object);
            long begin = System.currentTimeMillis();
            Response response = newPostRequest()
                    .url(payBaseUrl)
                    .path("/v1/consumablecode/consumption/acknowledgement")
                    .addHeader("Content-Type", "application/json")
                    .tag("PAY")
                    .content(object.toString())
                    .build()
                    .execute();
            long end = System.currentTimeMillis();
            StatisticsReporter.reportDetail(GameSdkApi.sContext, StatisticsReporter.StatisticsEvent.interface_time, "8", end - begin + "");
            return response;
        } catch (JSONException e) {
            Logger.debugWithTag("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            StatisticsReporter.reportDetail(GameSdkApi.sContext, StatisticsReporter.StatisticsEvent.gp_pay_delivery, "0", e.toString());
        }
        return null;
    }



    /**
     * The openid in the body comes from DeviceIdProvider, not from the caller, and options become
     * a JSON array of strings.
     */
    public static void submitFeedback(List<String> options, String content, String contact,final FeedbackListener listener) {
        JSONObject feedbackInfo = new JSONObject();
        try {
            feedbackInfo.put("options", new JSONArray(options));
            feedbackInfo.put("text", content);
            feedbackInfo.put("contact", contact);
            feedbackInfo.put("openid", DeviceIdProvider.getOpenId());

            String deviceInfo = DeviceInfo.getDeviceInfo(GameSdkApi.sContext);
            Request request = newPostRequest()
                    .url(baseUrl)
                    .path("/feedback")
                    .addHeader("host", apiHost)
                    .addHeader("Content-Type", "application/json")
                    .addParams("device", deviceInfo)
                    .content(feedbackInfo.toString())
                    .build();
            // onComplete never looks at the status code, so any response that arrives, even a 500,
            // ends in listener.onSuccess; only transport errors reach onFailure.
            AsyncCall call = new AsyncCall(request, new HttpCallback() {
                @Override
                public void onComplete(Response response) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                }
            });
            HttpClient.getInstance().sendAsyncCall(call);
        } catch (JSONException e) {
            Logger.debug(e.getMessage());
            if (listener != null) {
                listener.onFailure(e);
            }
        }
    }

    /**
     * Returns a plain URL string, not a request, so it carries no signature header; client_id,
     * device and the current timestamp are appended to the query as they are.
     */
    public static String getFaqUrl() {
        return baseUrl + "/faq?client_id=" + GameSdkApi.sClientId + "&device=" + DeviceInfo.getDeviceInfo(GameSdkApi.sContext) + "&timestamp=" + System.currentTimeMillis();
    }

    /**
     * The Handler is bound to the main looper here, so the callback always runs on the main
     * thread, whichever thread HttpClient completes on.
     */
    public static void uploadBackup(String openId, String name, int version, JSONObject data, final BackupDataCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        JSONObject body = new JSONObject();
        JSONArray entries = new JSONArray();
        JSONObject entry = new JSONObject();
        try {
            entry.put("name", name);
            entry.put("version", version);
            // The backup data goes in as a string, not a nested object, so {"a":1} is sent as the
            // escaped text "{\"a\":1}" and the server sees text.
            entry.put("content", data.toString());
            entries.put(entry);

            body.put("openid", openId);
            body.put("data", entries);
        } catch (JSONException e) {
            // A JSON failure is only logged and the request is still sent with whatever body had
            // been built so far.
            Logger.info("数据备份异常：" + e);
        }
        String deviceInfo = DeviceInfo.getDeviceInfo(GameSdkApi.sContext);
        Request request = newPostRequest()
                .url(baseUrl)
                .path("/backup")
                .addHeader("Content-Type", "application/json")
                .addParams("device", deviceInfo)
                .content(body.toString())
                .build();
        AsyncCall call = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(final Response response) {
                // The status code is read on the HttpClient thread before posting; only 200 counts
                // as success, any other code reaches onFailed with the response message, and a
                // transport error gives -1.
                final int code = response.getCode();
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 200) {
                                callback.onSuccess(response.getBody());
                            } else {
                                callback.onFailed(code, new Exception(response.getMessage()));
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(-1, e);
                        }
                    });
                }
            }
        });
        HttpClient.getInstance().sendAsyncCall(call);
    }

    /**
     * Does its blocking work on a TaskExecutor thread and posts every result to the main thread;
     * callback is used without a null check, so callers pass a non-null one.
     */
    public static void downloadBackup(final String names, final BackupDataCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        TaskExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                String token;
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // A current, unexpired Facebook token selects the user's token through
                // FacebookOpenIdProvider, and a missing or expired one falls back to the guest
                // token, so the request always carries some access_token.
                if (accessToken != null && !accessToken.isExpired()) {
                    token = FacebookOpenIdProvider.getToken(accessToken.getUserId());
                } else {
                    // AccessToken 不存在或者已经过期
                    token = FacebookOpenIdProvider.getGuestToken();
                }
                try {
                    final Response response = newGetRequest()
                            .url(baseUrl)
                            .path("/backup")
                            .addParams("names", names)
                            .addParams("access_token", token)
                            .build().execute();
                    final int code = response.getCode();
                    if (code == 200) {
                        // The body is read on the worker thread, so the main-thread runnable only
                        // hands over the finished string.
                        final String body = response.getBody();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(body);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed(code, new Exception(response.getMessage()));
                            }
                        });
                    }
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(-1, e);
                        }
                    });
                }
            }
        });
    }

    /**
     * 显示好评引导
     */
    public static void showRatingGuide(final Activity activity, final String ratingGuideText) {
        // Returns early once "isRated" is true in prefs; a missing key reads as false, so the
        // config check runs until that flag is stored.
        boolean isRated = PrefsStore.getInstance(GameSdkApi.getContext()).getBoolean("isRated", false);
        Logger.info("isRated = " + isRated);
        if (isRated) {
            return;
        }
        // The dialog appears only if the config body is JSON with is_open_rating_guide true; a
        // missing key, an unparsable body or any fetch failure quietly shows nothing.
        fetchConfig("is_open_rating_guide", new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean isOpen = jsonObject.optBoolean("is_open_rating_guide", false);
                    Logger.info("isOpen = " + isOpen);
                    if (isOpen) {
                        // fetchConfig does not switch threads, so showing the dialog is posted to
                        // the main looper; the Activity is held until that runnable runs.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                new GuideDialog(activity, ratingGuideText).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Sends configNames as a single config_names parameter and maps the result: status 200 gives
     * onSuccess(body), any other status gives onFailure(code, body), and a transport error gives
     * onFailure(-1, message).
     */
    public static void fetchConfig(String configNames, final StringCallback callback) {
        Request request = newGetRequest()
                .url(baseUrl)
                .path("/config")
                .addParams("config_names", configNames)
                .build();

        AsyncCall call = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                // Callbacks run on HttpClient's callback thread, not the main thread, and callback
                // is used without a null check, so callers pass a non-null one.
                if (response.getCode() == 200) {
                    String body = response.getBody();
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(response.getCode(), response.getBody());
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(-1, e.getMessage());
            }
        });

        HttpClient.getInstance().sendAsyncCall(call);
    }

    // 上报统计数据
    public static void reportStatistics(String openId, HttpCallback callback) {
        // The body is {} when openId is null or empty and {"openid":...} otherwise, while device
        // info always goes as a parameter.
        String deviceInfo = DeviceInfo.getDeviceInfo(GameSdkApi.sContext);
        JSONObject data = new JSONObject();
        if (!TextUtils.isEmpty(openId)) {
            try {
                data.put("openid", openId);
            } catch (JSONException e) {
            }
        }
        Request request = newPostRequest()
                .url(baseUrl)
                .path("/ua/statis")
                .addHeader("Content-Type", "application/json")
                .addParams("device", deviceInfo)
                .content(data.toString())
                .build();
        // The caller's callback goes straight into AsyncCall, so response and error handling,
        // including status checks, is left to the caller.
        AsyncCall call = new AsyncCall(request, callback);
        HttpClient.getInstance().sendAsyncCall(call);
    }

}
