// Stand-in for the Facebook SDK (not served): the access token of the signed-in user, set by the
// stand-in LoginManager ("fb-<userId>", which the LMS stand-in accepts) and cleared on log out.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
