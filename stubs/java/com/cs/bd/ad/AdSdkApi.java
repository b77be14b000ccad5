// Stand-in for the ad mediation SDK's entry point: serves each module the kind of ad that the
// settings file (stubs/ads/modules.properties, system property ads.modules) names, as a plain
// placeholder ad of the Google, Facebook or MoPub stand-in, and records show and click statistics.
package com.cs.bd.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.cs.bd.ad.bean.AdInfoBean;
import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.params.AdSdkParamsBuilder;
import com.cs.bd.ad.params.ClientParams;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.cs.statistic.StatisticsManager;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

public class AdSdkApi {
    /** Log id of the ad statistics this SDK records. */
    static final int STATISTIC_LOG_ID = 102;

    private static volatile boolean initialized;
    private static volatile String googleAdId;
    private static volatile ClientParams clientParams;

    public static void setEnableLog(boolean enable) {
        AdSdkLogUtils.enabled = enable;
    }

    public static void initSDK(Context context, String packageName, String userId, String googleAdId,
                               String channel, ClientParams params) {
        AdSdkApi.googleAdId = googleAdId;
        if (params != null) {
            clientParams = params;
        }
        initialized = true;
        AdSdkLogUtils.log("initSDK " + packageName + " user=" + userId + " gaid=" + googleAdId + " channel=" + channel);
    }

    public static void setGoogleAdvertisingId(Context context, String id) {
        googleAdId = id;
        AdSdkLogUtils.log("setGoogleAdvertisingId " + id);
    }

    public static void setClientParams(Context context, ClientParams params) {
        clientParams = params;
        AdSdkLogUtils.log("setClientParams " + params);
    }

    /** Answers the request's listener on the main thread. */
    public static void loadAdBean(final AdSdkParamsBuilder params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String kind = moduleKind(params.moduleId);
                AdSdkLogUtils.log("loadAdBean module=" + params.moduleId + " kind=" + kind + " category=" + params.category
                        + " gaid=" + googleAdId + " client: " + clientParams);
                int fail = !initialized ? AdSdkLogUtils.FAIL_NOT_INITIALIZED
                        : !online(params.context) ? AdSdkLogUtils.FAIL_NETWORK : 0;
                AdModuleInfoBean info = fail == 0 ? makeAd(params, kind) : null;
                if (info == null) {
                    params.listener.onAdFail(fail != 0 ? fail : AdSdkLogUtils.FAIL_NO_AD);
                    return;
                }
                params.listener.onAdInfoFinish(true, info);
                params.listener.onAdImageFinish(info);
            }
        });
    }

    private static AdModuleInfoBean makeAd(AdSdkParamsBuilder params, String kind) {
        if (kind == null) return null;
        if (!kind.contains(":")) {
            kind += kind.equals("native") ? ":facebook" : ":admob";
        }
        final Context ctx = params.context;
        final AdSdkManager.ILoadAdvertDataListener l = params.listener;
        final Object[] ad = new Object[1];
        Runnable clicked = () -> l.onAdClicked(ad[0]);
        Runnable shown = () -> l.onAdShowed(ad[0]);
        Runnable closed = () -> l.onAdClosed(ad[0]);
        int onlineType;
        switch (kind) {
            case "banner:admob":
                ad[0] = new AdView(ctx, params.admobAdConfig.adSize, clicked);
                onlineType = 1;
                break;
            case "banner:facebook":
                ad[0] = new com.facebook.ads.AdView(ctx, params.facebookAdConfig.adSize, clicked);
                onlineType = 1;
                break;
            case "banner:mopub":
                ad[0] = new MoPubView(ctx, clicked);
                onlineType = 1;
                break;
            case "native:facebook":
                ad[0] = new NativeAd(ctx, "Ad", "A native ad of module " + params.moduleId + " would be here",
                        "Open", clicked);
                onlineType = 3;
                break;
            case "full:admob":
                ad[0] = new InterstitialAd(ctx, shown, closed);
                onlineType = 2;
                break;
            case "full:facebook":
                ad[0] = new com.facebook.ads.InterstitialAd(ctx, shown, closed);
                onlineType = 2;
                break;
            case "full:mopub":
                ad[0] = new MoPubInterstitial(ctx, shown, closed);
                onlineType = 2;
                break;
            default:
                return null;
        }
        SdkAdSourceAdWrapper wrapper = new SdkAdSourceAdWrapper(ad[0], kind.substring(kind.indexOf(':') + 1));
        return new AdModuleInfoBean(2, new BaseModuleDataItemBean(params.moduleId, onlineType),
                new SdkAdSourceAdInfoBean(new ArrayList<>(Collections.singletonList(wrapper))),
                new ArrayList<AdInfoBean>());
    }

    /** The kind of ad the settings file gives the module, or null when it serves none. */
    static String moduleKind(int moduleId) {
        Properties modules = new Properties();
        String path = System.getProperty("ads.modules", "stubs/ads/modules.properties");
        try (InputStream in = new FileInputStream(path)) {
            modules.load(in);
        } catch (IOException e) {
            AdSdkLogUtils.log("no module settings at " + path + ": " + e);
        }
        String kind = modules.getProperty(String.valueOf(moduleId));
        return kind == null ? null : kind.trim();
    }

    static boolean online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void sdkAdShowStatistic(Context context, BaseModuleDataItemBean module,
                                          SdkAdSourceAdWrapper wrapper, String tag) {
        upload(context, "ad_show", module, wrapper, tag);
    }

    public static void sdkAdClickStatistic(Context context, BaseModuleDataItemBean module,
                                           SdkAdSourceAdWrapper wrapper, String tag) {
        upload(context, "ad_click", module, wrapper, tag);
    }

    private static void upload(Context context, String event, BaseModuleDataItemBean module,
                               SdkAdSourceAdWrapper wrapper, String tag) {
        StatisticsManager.getInstance(context).uploadStaticData(STATISTIC_LOG_ID, module.getVirtualModuleId(),
                event + "||" + module.getVirtualModuleId() + "||" + module.getOnlineAdvType() + "||"
                        + wrapper.source + "||" + tag);
    }
}
