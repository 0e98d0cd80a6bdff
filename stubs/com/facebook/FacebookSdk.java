// Stand-in for the Facebook SDK (com.facebook.android:facebook-login, not served): the SDK's
// state. The real SDK initializes itself when the process starts; this one has nothing to set up.
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return true;
    }
}
