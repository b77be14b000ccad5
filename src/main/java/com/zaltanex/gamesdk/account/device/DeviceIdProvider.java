/*
 * Creates a random UUID on the first request and stores it under device_id in the zaltanex_sdk
 * preferences, the same file PrefsStore uses. Later calls read that stored value back.
 */
package com.zaltanex.gamesdk.account.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltanex.gamesdk.GameSdkApi;

import java.util.UUID;

/**
 * The device's id: made once, kept in the SDK's preferences. The guest openid is this same id.
 */
public class DeviceIdProvider {

    /**
     * synchronized so two first-time callers cannot each create and store a different id; apply
     * updates memory at once, so the next caller reads the stored one. Needs the context that
     * SdkInitializer.init sets.
     */
    public static synchronized String getDeviceId() {
        SharedPreferences prefs = GameSdkApi.getContext().getSharedPreferences("zaltanex_sdk", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    public static String getOpenId() {
        return getDeviceId();
    }
}
