// Stand-in for the ad mediation SDK's wrapper of one ad network object and the network's name.
package com.cs.bd.ad.sdk.bean;

public class SdkAdSourceAdWrapper {
    private final Object adObject;
    public final String source;

    public SdkAdSourceAdWrapper(Object adObject, String source) {
        this.adObject = adObject;
        this.source = source;
    }

    public Object getAdObject() {
        return adObject;
    }
}
