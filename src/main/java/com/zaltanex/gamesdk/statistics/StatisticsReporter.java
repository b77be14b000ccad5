/*
 * Turns each report into one EventTracker.track call. The event name is the enum constant's name,
 * and the map holds value, plus detail when one is given.
 */
package com.zaltanex.gamesdk.statistics;

import android.content.Context;

import com.zaltanex.gamesdk.event.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's own statistics: each report is one tracked event named after its StatisticsEvent.
 */
public class StatisticsReporter {

    /**
     * Constant names are sent exactly as written, so renaming a constant changes the tracked
     * event's name.
     */
    public enum StatisticsEvent {
        interface_time, au_opt, get_openid, gp_pay_preorder, gp_pay_check, gp_pay_delivery
    }

    public static void report(Context context, StatisticsEvent event, String value) {
        reportDetail(context, event, value, null);
    }

    public static void reportDetail(Context context, StatisticsEvent event, String value, String detail) {
        Map<String, String> data = new HashMap<>();
        data.put("value", value);
        // A null detail leaves the key out rather than storing null; a null value is still put.
        if (detail != null) {
            data.put("detail", detail);
        }
        EventTracker.track(event.name(), data);
    }
}
