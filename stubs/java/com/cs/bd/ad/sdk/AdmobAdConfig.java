// Stand-in for the ad mediation SDK's Google banner setting: the banner size to request.
package com.cs.bd.ad.sdk;

import com.google.android.gms.ads.AdSize;

public class AdmobAdConfig {
    public final AdSize adSize;

    public AdmobAdConfig(AdSize adSize) {
        this.adSize = adSize;
    }
}
