// Stand-in for the A/B test client: the service's part is played from a settings file
// (system property "abtest.file", default stubs/abtest/abtest.json), read on every start. Per test
// id it holds "cfgs", "abtest_id", "filter_id" and optionally another "status". A test id the file
// lacks gets status 400.
package com.cpcphone.abtestcenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cpcphone.abtestcenter.exception.AbtestException;
import com.cs.utils.net.request.THttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AbtestRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final int testId;
    private final Object token = new Object();

    private AbtestRequest(int testId) {
        this.testId = testId;
    }

    /** Reads the service's answer for this request's test id and delivers it on the main thread. */
    public void start(final ResultCallback callback) throws AbtestException {
        final String answer;
        try {
            String path = System.getProperty("abtest.file", "stubs/abtest/abtest.json");
            JSONObject tests = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            JSONObject test = tests.optJSONObject(String.valueOf(testId));
            JSONObject reply = new JSONObject();
            if (test == null) {
                reply.put("status", 400);
            } else {
                int status = test.optInt("status", 200);
                reply.put("status", status);
                if (status == 200) {
                    JSONObject infos = new JSONObject();
                    infos.put("cfgs", test.getJSONArray("cfgs"));
                    infos.put("filter_id", test.getInt("filter_id"));
                    infos.put("abtest_id", test.getInt("abtest_id"));
                    reply.put("datas", new JSONObject().put("infos", infos));
                }
            }
            answer = reply.toString();
        } catch (IOException | JSONException e) {
            throw new AbtestException("test " + testId + ": " + e.getMessage(), e);
        }
        MAIN.postAtTime(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(answer);
            }
        }, token, SystemClock.uptimeMillis());
    }

    /** Drops an answer not yet delivered. */
    public void finish() {
        MAIN.removeCallbacksAndMessages(token);
    }

    public interface ResultCallback {
        void onResponse(String response);

        void onRequestError(THttpRequest request, int responseCode);

        void onRequestError(THttpRequest request, String succInfo, int responseCode);
    }

    public static class Builder {
        private int[] testIds;

        public Builder testIds(int[] ids) {
            testIds = ids;
            return this;
        }

        // The service answers from the test id alone: the user's details are taken and dropped.
        public Builder productId(int id) {
            return this;
        }

        public Builder platformId(int id) {
            return this;
        }

        public Builder channel(int channel) {
            return this;
        }

        public Builder defaultCountry(String country) {
            return this;
        }

        public Builder country(String country) {
            return this;
        }

        public Builder entrance(Entrance entrance) {
            return this;
        }

        public Builder upgradeDays(int days) {
            return this;
        }

        public Builder androidId(String androidId) {
            return this;
        }

        public Builder userType(int userType) {
            return this;
        }

        public AbtestRequest build(Context context) {
            return new AbtestRequest(testIds[0]);
        }

        public enum Entrance {
            MAIN_PACKAGE
        }
    }
}
