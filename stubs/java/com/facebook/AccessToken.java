// Stand-in for the Facebook login SDK's AccessToken: sign-in is not rebuilt, so no one is signed in
// unless a test sets a token with setCurrentAccessToken.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String userId;
    private final long expiresAt;

    public AccessToken(String userId, long expiresAt) {
        this.userId = userId;
        this.expiresAt = expiresAt;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Memory only; the Facebook SDK also caches and broadcasts a new token.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public String getUserId() {
        return userId;
    }
}
