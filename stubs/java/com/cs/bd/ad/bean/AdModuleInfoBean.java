// Stand-in for the ad mediation SDK's loaded module: the ad kind (2 = served by an ad network SDK),
// the module's data and the loaded ad objects.
package com.cs.bd.ad.bean;

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.util.List;

public class AdModuleInfoBean {
    private final int adType;
    private final BaseModuleDataItemBean moduleDataItemBean;
    private final SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean;
    private final List<AdInfoBean> adInfoList;

    public AdModuleInfoBean(int adType, BaseModuleDataItemBean moduleDataItemBean,
                            SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean, List<AdInfoBean> adInfoList) {
        this.adType = adType;
        this.moduleDataItemBean = moduleDataItemBean;
        this.sdkAdSourceAdInfoBean = sdkAdSourceAdInfoBean;
        this.adInfoList = adInfoList;
    }

    public int getAdType() {
        return adType;
    }

    public BaseModuleDataItemBean getModuleDataItemBean() {
        return moduleDataItemBean;
    }

    public SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean() {
        return sdkAdSourceAdInfoBean;
    }

    public List<AdInfoBean> getAdInfoList() {
        return adInfoList;
    }
}
