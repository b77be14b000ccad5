/*
 * Builds tokens by prefixing: getToken("42") gives facebook.42, and getGuestToken gives guest.
 * followed by DeviceIdProvider's stored id.
 */
package com.zaltanex.gamesdk.account.facebook;

import com.zaltanex.gamesdk.account.device.DeviceIdProvider;

/**
 * The access token the game's server knows a player by: a Facebook user by the user id, a guest
 * by the device's id.
 */
public class FacebookOpenIdProvider {

    public static String getToken(String userId) {
        return "facebook." + userId;
    }

    public static String getGuestToken() {
        return "guest." + DeviceIdProvider.getDeviceId();
    }
}
