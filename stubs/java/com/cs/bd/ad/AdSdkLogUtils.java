// Stand-in for the ad mediation SDK's log helper: its switchable log and the load failure texts.
package com.cs.bd.ad;

import android.util.Log;

public class AdSdkLogUtils {
    static final int FAIL_NOT_INITIALIZED = 1;
    static final int FAIL_NO_AD = 2;
    static final int FAIL_NETWORK = 3;

    static volatile boolean enabled;

    static void log(String text) {
        if (enabled) {
            Log.d("AdSdk", text);
        }
    }

    public static String getFailStatusDescription(int status) {
        switch (status) {
            case FAIL_NOT_INITIALIZED:
                return "sdk not initialized";
            case FAIL_NO_AD:
                return "no ad for this module";
            case FAIL_NETWORK:
                return "network unavailable";
            default:
                return "unknown status " + status;
        }
    }
}
