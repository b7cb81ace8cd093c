// Stand-in for the Facebook access token: a user id and a token string; the current one is kept in memory.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Set by the login stand-in; tests may also set it to start with a logged-in user. */
    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** The stand-in's tokens never expire. */
    public static synchronized boolean isCurrentAccessTokenActive() {
        return current != null;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
