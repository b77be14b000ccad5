/*
 * Records analytics events and sends them to a remote endpoint in batches. track builds a JSON
 * record from the device id, event name, current time and data map, and saves it through
 * EventStore. It then reloads every stored event and uploads them when there are at least 30 or
 * the next-to-last record is over an hour old. upload posts the list with device info and, on a
 * successful reply, either deletes the sent events or turns tracking off. The static uploading
 * flag stops a second upload from starting while one is in flight.
 */
package com.zaltanex.gamesdk.event;

import com.base.http.HttpCallback;
import com.base.http.HttpClient;
import com.base.http.call.AsyncCall;
import com.base.http.request.Request;
import com.base.http.response.Response;
import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.Logger;
import com.zaltanex.gamesdk.api.ServerApi;
import com.zaltanex.gamesdk.common.device.DeviceInfo;
import com.zaltanex.gamesdk.account.device.DeviceIdProvider;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件埋点
 */
public class EventTracker {

    private static String url = "";

    /**
     * Only set false, when a successful reply lacks a true upload field; nothing here sets it
     * back.
     */
    private static boolean enabled = true;

    /**
     * True from the start of upload until its callback runs, on success or error.
     */
    private static boolean uploading;

    /**
     * Reads GameSdkApi.sContext once, when the class is first initialized.
     */
    private static EventStore eventStore = new EventStore(GameSdkApi.sContext);

    public static void track(String eventName, Map<String, String> data) {
        if (!enabled) return;
        try {
            JSONObject event = new JSONObject();
            event.put("id", DeviceIdProvider.getDeviceId());
            event.put("name", eventName);
            event.put("time", System.currentTimeMillis());
            event.put("data", toJson(data));
            eventStore.saveEvent(event.toString());
            List<String> events = eventStore.loadEvents();

            boolean previousEventIsOld = false;
            int size = events.size();
            if (size >= 2) {
                // Example: with 5 stored events, index 3 is checked; if its time is 61 minutes old
                // (over 3,600,000 ms), an upload starts even below 30 events. A record without a
                // readable time gives 0, which always counts as old.
                long eventTime = parseEventTime(events.get(size - 2));
                if (System.currentTimeMillis() - eventTime > 60 * 60 * 1000) {
                    previousEventIsOld = true;
                }
            }

            Logger.d("zaltanexEvent", "sise :  " + size + ",data : " + events);
            if (!uploading && (size >= 30 || previousEventIsOld)) {
                upload(events);
            }
        } catch (JSONException e) {
            Logger.e("zaltanexEvent", e.getMessage());
        }
    }

    public static void upload(final List<String> events) {
        url = "https://analytics.game.example";
        uploading = true;
        String deviceInfo = DeviceInfo.getDeviceInfo(GameSdkApi.sContext);
        Request request = ServerApi.newPostRequest()
                .url(url)
                .path("/events")
                .addHeader("Content-Type", "application/json")
                .addParams("device", deviceInfo)
                .content(events.toString())
                .build();
        AsyncCall call = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        // A missing upload field counts as false, which also disables tracking.
                        if (!jsonObject.optBoolean("upload")) {
                            enabled = false;
                        } else {
                            // Deletes only the events sent; ones saved while this upload ran stay
                            // stored.
                            eventStore.deleteEvents(events);
                        }
                    } catch (JSONException e) {
                        Logger.e("zaltanexEvent", e.getMessage());
                    }
                }
                // Runs whether or not the request succeeded, and wipes the whole table, including
                // events saved after this batch was loaded.
                if (events.size() > 10000) {
                    eventStore.clearEvents();
                }
                uploading = false;
            }

            @Override
            public void onError(Exception e) {
                Logger.e("zaltanexEvent", "e" + e.getMessage());
                if (events.size() > 10000) {
                    eventStore.clearEvents();
                }
                uploading = false;
            }
        });
        HttpClient.getInstance().sendAsyncCall(call);
    }

    public static void uploadPending() {
        try {
            // Any exception from loading or starting the upload is swallowed, so callers see no
            // failure.
            List<String> events = eventStore.loadEvents();
            if (!uploading && events.size() != 0) {
                upload(events);
                Logger.d("GameEvent", "event upload");
            }
        } catch (Exception ignore) {
        }
    }

    private static JSONObject toJson(Map<String, String> data) {
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            return jsonObject;
        } catch (JSONException e) {
            Logger.e("zaltanexEvent", e.getMessage());
            // When put receives this null, it drops the data key from the event.
            return null;
        }
    }

    private static long parseEventTime(String event) {
        try {
            JSONObject jsonObject = new JSONObject(event);
            // optLong yields 0 when time is missing or not numeric, the same as a parse failure.
            return jsonObject.optLong("time");
        } catch (JSONException e) {
            Logger.e("zaltanexEvent", e.getMessage());
        }
        return 0;
    }
}
