// Stand-in for the attribution SDK (com.cs.bd.buychannel.BuyChannelApi). Instead of asking the
// attribution server, init takes the channel from the setting "buy_channel" of
// stubs/startup/buychannel.properties (path: system property "buychannel.settings"; "200" when
// unset), or the old user's channel when the params say isOldUserWithoutSdk. On the main looper
// it then runs the params' protocol-19 upload and tells the registered listeners the channel.
package com.cs.bd.buychannel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.cs.bd.buychannel.internal.bean.BuyChannelBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class BuyChannelApi {

    private static final List<BuyChannelListener> listeners = new CopyOnWriteArrayList<>();
    private static boolean userAgreed;

    /** Whether the user agreed to data collection (GDPR). */
    public static void preInit(boolean agreed, Context context) {
        userAgreed = agreed;
    }

    public static void init(Application application, final BuySdkInitParams params) {
        final String channel = params.oldUserWithoutSdk && params.oldBuyChannel != null
                ? params.oldBuyChannel : settingChannel();
        prefs(application).edit().putString("buy_channel", channel).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                params.protocal19Handler.uploadProtocal19();
                for (BuyChannelListener listener : listeners) {
                    listener.onBuyChannelUpdate(channel);
                }
            }
        });
    }

    public static void registerBuyChannelListener(Context context, BuyChannelListener listener) {
        listeners.add(listener);
    }

    /** What the SDK knows now: "unknown_buychannel" before init. */
    public static BuyChannelBean getBuyChannelBean(Context context) {
        return new BuyChannelBean(prefs(context).getString("buy_channel", "unknown_buychannel"));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("buychannel_sdk", Context.MODE_PRIVATE);
    }

    private static String settingChannel() {
        Properties settings = new Properties();
        String path = System.getProperty("buychannel.settings", "stubs/startup/buychannel.properties");
        try (InputStream in = new FileInputStream(path)) {
            settings.load(in);
        } catch (IOException e) {
            // no settings file: organic
        }
        return settings.getProperty("buy_channel", BuyChannelBean.ORGANIC).trim();
    }
}
