/*
 * Drives one ad slot through the ad SDK. loadAd waits for AdManager to finish SDK initialisation,
 * then requestAd asks the SDK for ad data with this object as the listener. The SDK callbacks
 * store the result in moduleInfo and move the state field through its stages, and each stage posts
 * a numbered event to EventHub so the UI can react. showAd and hideAd read moduleInfo to show
 * interstitials directly or to hand banner and native views to EventHub, while the show and click
 * callbacks record statistics for the matching wrapper. showAd has nothing to show until loadAd
 * has been followed by onAdInfoFinish.
 */
package com.fenmetia.scramble.swipe.ad;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.AdSdkLogUtils;
import com.cs.bd.ad.bean.AdInfoBean;
import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.cs.bd.ad.manager.AdSdkManager;
import com.cs.bd.ad.params.AdSdkParamsBuilder;
import com.cs.bd.ad.params.AdSet;
import com.cs.bd.ad.sdk.AdmobAdConfig;
import com.cs.bd.ad.sdk.FacebookAdConfig;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.cs.bd.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.cs.bd.buychannel.BuyChannelApi;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.fenmetia.scramble.swipe.GameApplication;
import com.fenmetia.scramble.swipe.R;
import com.fenmetia.scramble.swipe.network.EventHub;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

/* AdHelper
 *
 * For banner, native, and full screen ad
 *
 */


class AdHelper implements AdSdkManager.ILoadAdvertDataListener {

    /**
     * Used for SDK calls, EventHub lookups and inflating the native layout; the close button built
     * in renderNativeAd casts it to an Activity, so native ads need an Activity context.
     */
    Context context;
    /**
     * Decimal string of the integer tag given to the constructor; it is passed to the SDK with
     * every request and statistic.
     */
    String moduleIdTag;        // 模块标签
    int moduleId;           // 模块id
    /**
     * Kept so that the wait task and the retry in onAdFail repeat the same kind of request that
     * loadAd asked for.
     */
    protected int requestType;   // 请求类型

    /**
     * Null until onAdInfoFinish stores a result; loadAd, onAdFail and the last onAdClosed clear it
     * again, and showAd and hideAd do nothing while it is null.
     */
    AdModuleInfoBean moduleInfo;        // 广告信息存储

    boolean imageLoaded;

    /**
     * Set by each showAd call and compared with moduleId when onAdShowed and onAdClosed post their
     * events.
     */
    int nextModuleId;

    /* 广告状态
     *  0 - loadAd called: not loaded
     *  <0 - waiting for sdk init (except -3)
     *  -3 - failed
     *  1 - requested: not loaded
     *  2 - loaded: not shown
     *  3 - shown: not closed
     *  4 - closed
     */

    int state;

    /**
     * Only stores its arguments; no request is made until loadAd is called.
     */
    AdHelper(Context context_, int moduleId_, int moduleIdTag_) {
        context = context_;
        moduleId = moduleId_;
        moduleIdTag = String.valueOf(moduleIdTag_);       // 模块标签
    }

    // 等待SDK初始化完成后发起请求
    Runnable retryTask;
    // 加载广告数据
    void loadAd(int requestType) {
        // Resets the slot to state 0 with no ad data, then runs the wait task at once. If the SDK
        // is ready, the request goes out straight away; otherwise the task polls every 5 seconds.
        Log.d("DWM", "AdHelper.loadAdBean:  moduleId=" + moduleId);

        this.requestType = requestType;

        // The task is built once and reused, so every later loadAd and every delayed repost runs
        // the same object.
        if(retryTask == null) {
            retryTask = new Runnable() {
                @Override
                public void run() {
                    // A request is already under way or done, or a failure retry owns the slot, so
                    // a leftover delayed run stops here.
                    if (state > 0 || state == -3) return;

                    if(!AdManager.initialized) {
                        // Each wait lowers state by one: from 0 it goes to -1, then -2, then -4
                        // because -3 is skipped, then -5 and so on.
                        state--;
                        // -3 marks a failure, so a wait steps over it.
                        if (state == -3) state--;
                        EventHub hub = EventHub.getInstance(context);
                        if(hub != null) {
                            // Without an EventHub no repost is made, and the slot stays waiting
                            // until loadAd is called again.
                            hub.postDelayed(this, 5000);
                        }
                        return;
                    }

                    // Marks the request as sent before the call, so any queued run of this task
                    // returns at the first check.
                    state = 1;

                    requestAd(AdHelper.this.requestType); // 发起请求
                }
            };
        }

        state = 0;

        // 重置广告bean
        moduleInfo = null;

        imageLoaded = false;

        retryTask.run();
    }

    //发起请求
    public void requestAd(int reqType) {
        // Every request asks for data and gives AdMob and the Facebook audience SDK a standard
        // banner size.
        AdSet.Builder adTypeArray = new AdSet.Builder();
        Integer buyChannel = BuyChannelApi.getBuyChannelBean(context).a();
        AdSdkParamsBuilder.Builder paramsBuilder = new AdSdkParamsBuilder.Builder(context, moduleId,
                GameApplication.getAdCategory(), buyChannel, moduleIdTag, this).isRequestData(true).admobAdConfig(new AdmobAdConfig(com.google.android.gms.ads.AdSize.BANNER))
                .facebookAdConfig(new FacebookAdConfig(AdSize.BANNER_HEIGHT_50));
        // Type 0 sends an empty filter set. Type 1, used by AdManager.preloadBanner, instead
        // limits the supported types to the single AdType built below.
        if (reqType != 1) {
            paramsBuilder.filterAdSourceArray(new AdSet.Builder().build());
        }
        else {
            // 请求类型为1时限定支持的广告类型
            adTypeArray.add(new AdSet.AdType(39, -1));
            paramsBuilder.supportAdTypeArray(adTypeArray.build());
        }
        AdSdkApi.loadAdBean(paramsBuilder.build());
    }

    void showAd(int nextModuleId_) {
        Log.d("DWM", "AdHelper.showAd:  moduleId=" + moduleId + " nextModuleId=" + nextModuleId_);

        // Cleared first so that a label from an earlier show is not toasted if this call shows
        // nothing.
        lastShowSource = null;
        nextModuleId = nextModuleId_;

        // With no ad data (not loaded, failed or used up), nothing is shown and no load is
        // started.
        if(moduleInfo == null) return;

        int adType = moduleInfo.getAdType();
        if(adType != 2) {
            throw new UnsupportedOperationException("AdHelper.showOnlineApiOrOfflineAds is not yet implemented.");
        }
        showOnlineApiOrOfflineAds();
    }

    // 显示banner或插屏广告
    String lastShowSource;
    /**
     * Walks the SDK wrappers and acts on the first one whose ad object suits the module's online
     * ad type, then stops; wrappers of other kinds are skipped with continue. For example, with
     * type 1 and wrappers [interstitial, AdView], the first is passed over and the AdView is
     * posted. Each missing level of data ends the call silently.
     */
    public void showOnlineApiOrOfflineAds() {

        BaseModuleDataItemBean baseModuleDataItemBean = moduleInfo.getModuleDataItemBean();

        if (baseModuleDataItemBean == null) return;

        SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = moduleInfo.getSdkAdSourceAdInfoBean();

        if (sdkAdSourceAdInfoBean == null) return;

        List<SdkAdSourceAdWrapper> sdkAdSourceAdWrappers = sdkAdSourceAdInfoBean.getAdViewList();

        if (sdkAdSourceAdWrappers == null) return;

        int adType = baseModuleDataItemBean.getOnlineAdvType();

        for (SdkAdSourceAdWrapper adSourceAdWrapper : sdkAdSourceAdWrappers) {

            Object resource = adSourceAdWrapper.getAdObject();

            switch (adType) {

                case 1: {

                    // The show statistic is recorded for every wrapper examined here, before its
                    // class is checked.
                    AdSdkApi.sdkAdShowStatistic(context, moduleInfo.getModuleDataItemBean(),adSourceAdWrapper,moduleIdTag);

                    // Admob banner image -> View
                    if (resource instanceof AdView || resource instanceof com.facebook.ads.AdView
                            || resource instanceof MoPubView) {

                        Log.d("DWM", "AdHelper.showAd: banner ad");
                        // The banner view itself travels as the event's object; putting it on
                        // screen is left to whoever receives the event.
                        EventHub eventHub = EventHub.getInstance(context);
                        if(eventHub != null)
                            eventHub.sendEventWithObject(10, moduleId, 0, resource);
                    }
                    else continue;

                } break;
                // No statistic is recorded in this branch; onAdShowed records it when the SDK
                // reports the interstitial as shown.
                case 2: {
                    // 广告描述对象是界面上的全屏广告
                    if (resource instanceof InterstitialAd) {
                        Log.d("DWM", "AdHelper.showAd: facebook fullscreen ad");

                        // onAdShowed shows this label as a toast when AdManager.debugToast is on.
                        lastShowSource = "showAd: facebook";
                        ((InterstitialAd) resource).show();
                    }
                    else if (resource instanceof com.google.android.gms.ads.InterstitialAd) {
                        Log.d("DWM", "AdHelper.showAd: admob fullscreen ad");

                        lastShowSource = "showAd: admob";
                        ((com.google.android.gms.ads.InterstitialAd) resource).show();
                    }
                    else if(resource instanceof MoPubInterstitial) {
                        Log.d("DWM", "AdHelper.showAd: mopub fullscreen ad");

                        lastShowSource = "showAd: mopub";
                        ((MoPubInterstitial) resource).show();
                    }
                    else continue;

                } break;
                case 3: {
                    AdSdkApi.sdkAdShowStatistic(context, moduleInfo.getModuleDataItemBean(),adSourceAdWrapper,moduleIdTag);

                    if (resource instanceof NativeAd) {
                        Log.d("DWM", "AdHelper.showAd: facebook native ad");

                        lastShowSource = "showAd: facebook native";
                        final NativeAd nativeAd = (NativeAd) resource;

                        // A native ad that has not finished loading still ends the loop, so this
                        // call shows nothing.
                        if(nativeAd.isAdLoaded()) {
                            renderNativeAd(nativeAd, moduleId);
                        }
                    }
                    else continue;

                } break;
                default:
                    continue;

            }
            // Reached only after a handled case, so at most one wrapper is shown per call.
            break;
        }
    }

    // 关闭banner广告
    public void hideAd() {
        // The first event carries no object, so receivers are told to close even when no banner
        // view is found below.
        if(moduleInfo == null) return;

        EventHub eventHub = EventHub.getInstance(context);
        if(eventHub != null)
            eventHub.sendEventWithObject(19, moduleId, 0, null);   // 通知关闭

        int adType = moduleInfo.getAdType();
        // Only type 2 ads carry the wrappers searched below; other types stop after the general
        // event.
        if(adType != 2) return;

        BaseModuleDataItemBean baseModuleDataItemBean = moduleInfo.getModuleDataItemBean();

        if (baseModuleDataItemBean == null) return;

        SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = moduleInfo.getSdkAdSourceAdInfoBean();

        if (sdkAdSourceAdInfoBean == null) return;

        List<SdkAdSourceAdWrapper> sdkAdSourceAdWrappers = sdkAdSourceAdInfoBean.getAdViewList();

        if (sdkAdSourceAdWrappers == null) return;

        int onlineAdvType = baseModuleDataItemBean.getOnlineAdvType();

        for (SdkAdSourceAdWrapper adSourceAdWrapper : sdkAdSourceAdWrappers) {

            Object resource = adSourceAdWrapper.getAdObject();

            // 广告描述对象是界面上的view
            if (onlineAdvType == 1) {

                // For a banner module, the event is sent a second time with the view object, for
                // the first matching wrapper only.
                if (resource instanceof AdView || resource instanceof com.facebook.ads.AdView
                        || resource instanceof MoPubView) {

                    Log.d("DWM", "AdHelper.hideAd: admob banner ad");

                    if(eventHub != null)
                        eventHub.sendEventWithObject(19, moduleId, 0, resource);   // 通知关闭

                    return;
                }
            }
        }
    }

    // 加载广告数据
    @Override
    public void onAdInfoFinish(boolean success, AdModuleInfoBean adModuleInfoBean) {

        // The bean is stored and state is set to 2 whatever the success flag says, so a null bean
        // here leaves showAd with nothing to show.
        moduleInfo = adModuleInfoBean;

        state = 2;

        Log.d("DWM", "AdHelper.onAdInfoFinish: moduleId=" + moduleId + " AdModuleInfoBean=" + adModuleInfoBean);

        // Both values stay -1 when the bean or its item data is missing; they are only logged.
        int virtualModuleId = -1;
        int adType = -1;
        if (adModuleInfoBean != null) {
            BaseModuleDataItemBean baseModuleDataItemBean = adModuleInfoBean.getModuleDataItemBean();

            if(baseModuleDataItemBean != null) {
                virtualModuleId = baseModuleDataItemBean.getVirtualModuleId();
                adType = baseModuleDataItemBean.getOnlineAdvType();
            }
        }

        Log.d("DWM", "AdManager.loadAd.onAdInfoFinish: virtualModuleId=" + virtualModuleId + " adType=" + adType);

        // Event 7 is posted after every finished load, whether or not data arrived.
        EventHub eventHub = EventHub.getInstance(context);
        if(eventHub != null)
            eventHub.sendEvent(7, moduleId, 0);
    }

    /** 广告图片加载完成回调 */
    @Override
    public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
        // True only when the SDK passes a non-null bean to this callback.
        imageLoaded = adModuleInfoBean != null;
    }

    /** 广告异常，5秒之后重新请求广告信息 */
    @Override
    public void onAdFail(int errorCode) {

        // State -3 makes any queued wait task return, because this method schedules its own retry.
        state = -3;

        moduleInfo = null;

        EventHub eventHub = EventHub.getInstance(context);
        if(eventHub != null) {
            // The retry calls requestAd directly, without checking initialisation, and repeats the
            // last request type; state stays -3 until a later onAdInfoFinish sets it to 2.
            eventHub.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestAd(requestType);
                }
            }, 5000);
        }

        Log.d("DWM", "AdHelper.onAdFail: moduleId=" + moduleId + " error=" + AdSdkLogUtils.getFailStatusDescription(errorCode));
    }

    /** 广告展示回调 */
    @Override
    public void onAdShowed(Object obj) {
        Log.d("DWM", "AdHelper.onAdShowed: moduleId=" + moduleId + " adViewObj=" + obj);

        state = 3;
        // The third value is nextModuleId unless it equals this module, in which case it is 0:
        // module 7917 with next 7919 sends 7919, and with next 7917 it sends 0.
        EventHub eventHub = EventHub.getInstance(context);
        // 通知显示
        if(eventHub != null)
            eventHub.sendEvent(8, moduleId, (moduleId == nextModuleId ? 0 : nextModuleId));
        if(moduleInfo == null) return;
        SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = moduleInfo.getSdkAdSourceAdInfoBean();
        if (sdkAdSourceAdInfoBean == null) return;

        List<SdkAdSourceAdWrapper> sdkAdSourceAdWrappers = sdkAdSourceAdInfoBean.getAdViewList();
        if (sdkAdSourceAdWrappers != null) {
            for (SdkAdSourceAdWrapper adSourceAdWrapper : sdkAdSourceAdWrappers) {
                // The identity comparison picks the wrapper holding exactly the object the SDK
                // reported, so only that source is counted.
                if (adSourceAdWrapper.getAdObject() == obj) {
                    AdSdkApi.sdkAdShowStatistic(context, moduleInfo.getModuleDataItemBean(), adSourceAdWrapper, moduleIdTag);
                    break;
                }
            }
        }

        // Banner shows leave lastShowSource null, so only interstitial and native shows are
        // toasted.
        if(AdManager.debugToast && lastShowSource != null)
            Toast.makeText(context, lastShowSource, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdClicked(Object obj) {
        Log.d("DWM", "AdHelper.onAdClicked: moduleId= " + moduleId + " adViewObj=" + obj);

        if(moduleInfo == null) return;
        SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = moduleInfo.getSdkAdSourceAdInfoBean();
        if (sdkAdSourceAdInfoBean == null) return;

        // Only module 7916 reacts to a click, posting event 19 with the clicked object and then
        // event 4300; other modules just record the click.
        if(moduleId == 7916) {
            EventHub eventHub = EventHub.getInstance(context);
            if (eventHub != null) {
                eventHub.sendEventWithObject(19, moduleId, 0, obj);   // 通知关闭
                eventHub.sendEventWithObject(4300, moduleId, 0, null);
            }
        }

        List<SdkAdSourceAdWrapper> sdkAdSourceAdWrappers = sdkAdSourceAdInfoBean.getAdViewList();
        if (sdkAdSourceAdWrappers != null) {
            for (SdkAdSourceAdWrapper adSourceAdWrapper : sdkAdSourceAdWrappers) {
                if (adSourceAdWrapper.getAdObject() == obj) {
                    AdSdkApi.sdkAdClickStatistic(context, moduleInfo.getModuleDataItemBean(), adSourceAdWrapper, moduleIdTag);
                    break;
                }
            }
        }
    }

    @Override
    public void onAdClosed(Object obj) {
        Log.d("DWM", "AdHelper.onAdClosed: moduleId=" + moduleId);
        state = 4;

        EventHub eventHub = EventHub.getInstance(context);
        // The rule here is the reverse of onAdShowed: the third value is nextModuleId only when it
        // equals this module, otherwise 0. Module 7917 with next 7917 sends 7917, and with next
        // 7919 it sends 0.
        if(eventHub != null)
            eventHub.sendEvent(9, moduleId, (moduleId == nextModuleId ? nextModuleId : 0));

        if(moduleInfo == null) return;

        List<AdInfoBean> adInfoBeanList = moduleInfo.getAdInfoList();

        // 存在备选广告时移除当前这条，保留广告信息
        if (adInfoBeanList != null && adInfoBeanList.size() > 1) {
            // A list of 2 drops to 1 and moduleInfo is kept for the next showAd without a new
            // load; the following close then clears moduleInfo.
            adInfoBeanList.remove(0);
            return;
        }

        moduleInfo = null;
    }

    // 在线广告，FB native
    public void renderNativeAd(NativeAd ad, int moduleId) {
        // Before rendering the Native Ad, should unregister the disapeared view
        ad.unregisterView();

        // View is created
        ViewGroup adView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fake_banner, null);

        // Add the Ad Choice icon
        LinearLayout adChoicesContainer = adView.findViewById(R.id.fake_banner_adchoice);
        ImageView nativeIcon = adView.findViewById(R.id.fake_banner_icon);
        TextView nativeTitle = adView.findViewById(R.id.fake_banner_title);
        TextView nativeBody = adView.findViewById(R.id.fake_banner_content);
        final ImageView close = adView.findViewById(R.id.fake_banner_close);
        TextView fakeTurn = adView.findViewById(R.id.fake_banner_turn_button);

        // Sizes are scaled from a 1080-pixel-wide reference. On a 720-pixel screen the AdChoices
        // box is 720/1080*40, about 26 px square, and the banner is full width and 720/1080*156 =
        // 104 px tall.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Set Ad loaded items
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), nativeIcon);
        nativeTitle.setText(ad.getAdTitle());
        nativeBody.setText(ad.getAdBody());

        AdChoicesView adChoicesView;

        // The three-argument constructor is used only when the ad supplies its own AdChoices icon.
        if (ad.getAdChoicesIcon() != null)
            adChoicesView = new AdChoicesView(context, ad, true);
        else
            adChoicesView = new AdChoicesView(context, ad);

        // Clearing first stops a rerender from stacking a second AdChoices view in the container.
        adChoicesContainer.removeAllViews();
        adChoicesContainer
                .addView(adChoicesView, new LinearLayout.LayoutParams((int) (metrics.widthPixels / 1080f * 40), (int) (metrics.widthPixels / 1080f * 40)));

        fakeTurn.setText(ad.getAdCallToAction());

        // The close button is not a click view, so tapping it closes the banner without counting
        // as an ad click.
        List<View> clickViews = new ArrayList<>();

        clickViews.add(nativeIcon);
        clickViews.add(nativeTitle);
        clickViews.add(nativeBody);
        clickViews.add(fakeTurn);

        // Register view for interaction
        ad.registerViewForInteraction(adView, clickViews);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(metrics.widthPixels, (int) (metrics.widthPixels / 1080f * 156));

        // Set layout params for fake banner
        adView.setLayoutParams(layoutParams);

        // Closing posts event 20 for module 4313 and empties the Activity's banner_container.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventHub eventHub = EventHub.getInstance(context);
                if(eventHub != null)
                    eventHub.sendEventWithObject(20, 4313, 0, "");

                // 关闭
                ((FrameLayout) ((Activity) context).findViewById(R.id.banner_container)).removeAllViews();
            }
        });

        // The finished view is posted as event 10, the same event that banner views use in
        // showOnlineApiOrOfflineAds.
        EventHub eventHub = EventHub.getInstance(context);
        if(eventHub != null)
            eventHub.sendEventWithObject(10, moduleId, 0, adView);
    }

}
