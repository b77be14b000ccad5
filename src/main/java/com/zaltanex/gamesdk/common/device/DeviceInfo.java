/*
 * Collects device and app facts into one JSON object. getPayDeviceInfo returns it as text, and
 * getDeviceInfo Base64-encodes that same text.
 */
package com.zaltanex.gamesdk.common.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.zaltanex.gamesdk.account.device.DeviceIdProvider;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * The device info as JSON text, as the payment body carries it.
     */
    public static String getPayDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("device_id", DeviceIdProvider.getDeviceId());
            info.put("model", Build.MODEL);
            info.put("os", "android");
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("locale", Locale.getDefault().toString());
            info.put("package", context.getPackageName());
            // If the package lookup fails, only app_version is left out; every other field still
            // goes out.
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                info.put("app_version", pi.versionName);
            } catch (PackageManager.NameNotFoundException e) {
            }
        } catch (JSONException e) {
        }
        return info.toString();
    }

    /**
     * The same info, URL-safe Base64, so it may stand in a query as it is (getFaqUrl adds it by hand).
     */
    public static String getDeviceInfo(Context context) {
        byte[] bytes = getPayDeviceInfo(context).getBytes(StandardCharsets.UTF_8);
        // URL_SAFE writes - and _ in place of + and /, NO_WRAP keeps the text on one line, and
        // NO_PADDING drops the trailing = signs. A decoder must therefore accept input without
        // padding.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
