/*
 * Fetches a remote configuration value for a caller-supplied key and forwards it to the Unity
 * scene. The request is sent with a fixed channel of "200", and its result arrives later through a
 * ResultCallback. A hit is delivered as a "key,value" string to the method
 * OnGetPromotionalGiftConfig on the game object "Main". A miss, a callback error or a thrown
 * request exception is only logged, so Unity receives no message in those cases.
 */
package com.fenmetia.scramble.swipe.promotional;

import android.app.Activity;
import android.support.annotation.Keep;
import android.util.Log;

import com.base.microservicesbase.exception.ConfigRequestException;
import com.base.microservicesbase.exception.ServiceException;
import com.base.microservicesbase.exception.ProcessException;
import com.base.microservicesbase.ResultCallback;
import com.base.services.conf.ConfigurationApi;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class PromotionalGiftConfig {

    private static String gameObjectName = "Main";
    private static String callbackMethodName = "OnGetPromotionalGiftConfig";

    @Keep
    public static void getPromotionalGiftConfig(Activity context, String key) {

        Log.d("PromotionalGiftConfig", "PromotionalGiftConfig -> 开始请求配置");

        try {
            Map<String, Object> params = new HashMap<>();
            params.put("channel", "200");
            // The callback fires after this method has returned, so the catch blocks below cover
            // only exceptions thrown while the request is being started.
            ConfigurationApi.getConfiguation(context, key, params, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> config) {

                    // A null map, or a map without the requested key, sends nothing, so the Unity
                    // side must not wait for a reply.
                    if (config != null && config.containsKey(key)) {
                        Log.d("PromotionalGiftConfig", "PromotionalGiftConfig -> onSuccess 获取促销礼包配置：" + config.get(key));
                        // For example, key "gift" with value "A1" gives "gift,A1".
                        String msg = String.format("%s,%s", key, config.get(key));
                        Log.d("PromotionalGiftConfig", "PromotionalGiftConfig -> onSuccess 获取促销礼包配置：msg = " + msg);

                        UnityPlayer.UnitySendMessage(gameObjectName, callbackMethodName, msg);
                    }
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    Log.d("PromotionalGiftConfig", "PromotionalGiftConfig -> errorMessage: 获取促销礼包配置错误：" + e);
                }
            });
        } catch (ConfigRequestException e) {
            e.printStackTrace();
        } catch (ProcessException e) {
            e.printStackTrace();
            Log.d("PromotionalGiftConfig", "ProcessException:" + e.getMessage());
        } catch (com.base.microservicesbase.exception.NoNetworkException e) {
            e.printStackTrace();
            Log.d("PromotionalGiftConfig", "NoNetworkException:" + e.getMessage());
        } catch (ServiceException e) {
            e.printStackTrace();
        }

    }


}
