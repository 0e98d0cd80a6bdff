// Stand-in for the Facebook SDK (not served): the CallbackManager that CallbackManager.Factory
// makes. It holds the login callback registered with it; the stand-in LoginManager delivers login
// results to it directly, so no activity result is pending for onActivityResult.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public final class CallbackManagerImpl implements CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public FacebookCallback<LoginResult> getLoginCallback() {
        return loginCallback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
