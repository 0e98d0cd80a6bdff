// Stand-in for the Facebook SDK's login (com.facebook.android:facebook-login, not served): a plain
// sign-in service with one fixed test profile. A login always succeeds: on the main thread it sets
// the current access token "fb-<userId>" (the form the LMS stand-in accepts) and the current
// profile, then calls onSuccess of the callback registered last (the real SDK hands the result to
// the callback manager of the activity that started the login). Log out clears both.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    public static final String TEST_USER_ID = "100000000000001";
    public static final String TEST_USER_NAME = "Test User";

    private static LoginManager instance;

    private CallbackManagerImpl current;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        current = (CallbackManagerImpl) callbackManager;
        current.setLoginCallback(callback);
    }

    public synchronized void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManagerImpl) callbackManager).setLoginCallback(null);
        if (current == callbackManager)
            current = null;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = new AccessToken("fb-" + TEST_USER_ID);
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(TEST_USER_ID, TEST_USER_NAME));
                LoginResult result = new LoginResult(token);
                FacebookCallback<LoginResult> callback;
                synchronized (LoginManager.this) {
                    callback = current == null ? null : current.getLoginCallback();
                }
                if (callback != null)
                    callback.onSuccess(result);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
