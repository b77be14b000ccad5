/*
 * Thin wrappers over android.util.Log: debug and info use the fixed tag GameSdk, and the others
 * take the caller's tag. String.valueOf turns a null message into the text null.
 */
package com.zaltanex.gamesdk;

import android.util.Log;

public class Logger {

    private static final String TAG = "GameSdk";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debugWithTag(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
