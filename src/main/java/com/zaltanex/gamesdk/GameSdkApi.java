/*
 * Static holders read by the SDK's classes, for example DeviceIdProvider through getContext. They
 * stay null until SdkInitializer.init runs.
 */
package com.zaltanex.gamesdk;

import android.content.Context;

/**
 * The SDK's settings, filled in by the app's SdkInitializer.init with the application, and the
 * client id and secret from the app's resources.
 */
public class GameSdkApi {

    public static Context sContext;
    public static String sClientId;
    public static String sAppSecret;

    public static Context getContext() {
        return sContext;
    }
}
