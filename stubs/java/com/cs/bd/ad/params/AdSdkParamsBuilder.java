// Stand-in for the ad mediation SDK's load request: the module, who asks, and the banner sizes.
package com.cs.bd.ad.params;

import android.content.Context;

import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.sdk.AdmobAdConfig;
import com.cs.bd.ad.sdk.FacebookAdConfig;

public class AdSdkParamsBuilder {
    public final Context context;
    public final int moduleId;
    public final String category;
    public final Integer buyChannel;
    public final String tag;
    public final AdSdkManager.ILoadAdvertDataListener listener;
    public final boolean requestData;
    public final AdmobAdConfig admobAdConfig;
    public final FacebookAdConfig facebookAdConfig;
    public final AdSet filterAdSources;
    public final AdSet supportAdTypes;

    AdSdkParamsBuilder(Builder b) {
        context = b.context;
        moduleId = b.moduleId;
        category = b.category;
        buyChannel = b.buyChannel;
        tag = b.tag;
        listener = b.listener;
        requestData = b.requestData;
        admobAdConfig = b.admobAdConfig;
        facebookAdConfig = b.facebookAdConfig;
        filterAdSources = b.filterAdSources;
        supportAdTypes = b.supportAdTypes;
    }

    public static class Builder {
        private final Context context;
        private final int moduleId;
        private final String category;
        private final Integer buyChannel;
        private final String tag;
        private final AdSdkManager.ILoadAdvertDataListener listener;
        private boolean requestData;
        private AdmobAdConfig admobAdConfig;
        private FacebookAdConfig facebookAdConfig;
        private AdSet filterAdSources;
        private AdSet supportAdTypes;

        public Builder(Context context, int moduleId, String category, Integer buyChannel, String tag,
                       AdSdkManager.ILoadAdvertDataListener listener) {
            this.context = context;
            this.moduleId = moduleId;
            this.category = category;
            this.buyChannel = buyChannel;
            this.tag = tag;
            this.listener = listener;
        }

        public Builder isRequestData(boolean requestData) {
            this.requestData = requestData;
            return this;
        }

        public Builder admobAdConfig(AdmobAdConfig config) {
            admobAdConfig = config;
            return this;
        }

        public Builder facebookAdConfig(FacebookAdConfig config) {
            facebookAdConfig = config;
            return this;
        }

        public Builder filterAdSourceArray(AdSet set) {
            filterAdSources = set;
            return this;
        }

        public Builder supportAdTypeArray(AdSet set) {
            supportAdTypes = set;
            return this;
        }

        public AdSdkParamsBuilder build() {
            return new AdSdkParamsBuilder(this);
        }
    }
}
