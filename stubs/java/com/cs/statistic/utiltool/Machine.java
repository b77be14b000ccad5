// Stand-in for the statistics SDK's device helper (com.cs.statistic.utiltool.Machine): language
// and SIM country of the device.
package com.cs.statistic.utiltool;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class Machine {

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    /** Upper-case SIM country; with localeFallback the locale's country when there is no SIM. */
    public static String getSimCountryIso(Context context, boolean localeFallback) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso) && localeFallback) {
            iso = Locale.getDefault().getCountry();
        }
        return iso == null ? "" : iso.toUpperCase(Locale.US);
    }
}
