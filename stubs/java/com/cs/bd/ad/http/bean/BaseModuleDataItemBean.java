// Stand-in for the ad mediation SDK's module data: the module id and its online ad type
// (1 banner, 2 full screen, 3 native).
package com.cs.bd.ad.http.bean;

public class BaseModuleDataItemBean {
    private final int virtualModuleId;
    private final int onlineAdvType;

    public BaseModuleDataItemBean(int virtualModuleId, int onlineAdvType) {
        this.virtualModuleId = virtualModuleId;
        this.onlineAdvType = onlineAdvType;
    }

    public int getVirtualModuleId() {
        return virtualModuleId;
    }

    public int getOnlineAdvType() {
        return onlineAdvType;
    }
}
