/*
 * Looks a switch up by resource name at run time, so a switch with no matching bool resource reads
 * as false instead of throwing.
 */
package com.zaltanex.gamesdk.util;

import android.content.Context;

/**
 * Switches that the app sets as its own boolean resources.
 */
public class ConfigStore {

    private final Context context;

    private ConfigStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConfigStore getInstance(Context context) {
        return new ConfigStore(context);
    }

    public boolean isEnabled(String name) {
        // getIdentifier returns 0 when the app's package has no bool of that name.
        int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        return id != 0 && context.getResources().getBoolean(id);
    }
}
