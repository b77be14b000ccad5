// Stand-in for the ad mediation SDK's Facebook banner setting: the banner size to request.
package com.cs.bd.ad.sdk;

import com.facebook.ads.AdSize;

public class FacebookAdConfig {
    public final AdSize adSize;

    public FacebookAdConfig(AdSize adSize) {
        this.adSize = adSize;
    }
}
