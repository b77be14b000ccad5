// Stand-in for the float-window ad SDK (com.game.floatwindowad.FloatWindowAd): keeps what it is
// given; shows no window.
package com.game.floatwindowad;

import android.content.Context;

public class FloatWindowAd {

    private static final FloatWindowAd instance = new FloatWindowAd();
    private static String buyChannel;
    private static boolean enabled;
    private static boolean debugMode;
    private Context context;

    public static FloatWindowAd getInstance() {
        return instance;
    }

    public static void setBuyChannel(String channel) {
        buyChannel = channel;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setDebugMode(boolean on) {
        debugMode = on;
    }

    public synchronized void init(Context context, String channel) {
        this.context = context;
        buyChannel = channel;
    }
}
