/*
 * Boolean reads and writes on the zaltanex_sdk preferences, the same file DeviceIdProvider uses.
 * Each getInstance call makes a new wrapper over that shared file.
 */
package com.zaltanex.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private final SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("zaltanex_sdk", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance(Context context) {
        return new PrefsStore(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a later getBoolean
        // sees the value straight away.
        prefs.edit().putBoolean(key, value).apply();
    }
}
