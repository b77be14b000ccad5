// Stand-in for the app's Firebase wrapper (com.base.firebasesdk.FirebaseHelper): keeps what it is
// given; nothing is sent anywhere.
package com.base.firebasesdk;

import android.content.Context;

public class FirebaseHelper {

    private static String buyChannel;
    private static boolean analyticsEnabled;
    private static Context context;

    public static void setBuyChannel(String channel) {
        buyChannel = channel;
    }

    public static void setAnalyticsEnabled(boolean enabled) {
        analyticsEnabled = enabled;
    }

    public static void init(Context appContext) {
        context = appContext;
    }
}
