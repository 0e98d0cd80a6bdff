/*
 * Email login screen that supplies its own layout, log tag and request code to the shared email
 * login base.
 */
package com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.login;

import app.log.tags.LogTagNames;

import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpEmailLoginUiActivity;
import com.velbetec.speechtrainer.topica.R;

public final class LoginViaEmailActivityTopica extends SpEmailLoginUiActivity {
    /**
     * Drawn once while the activity is constructed, so getRequestCode returns the same value for
     * this instance's whole life, whereas each call to getBaseRequestCode asks nextRequestCode
     * again.
     */
    private final int baseRequestCode = getBaseRequestCode();

    @Override
    protected int getLayoutId() {
        return R.layout.email_login_activity_topica;
    }

    @Override
    protected String getLogTag() {
        return LogTagNames.LOGIN_UI_TAG;
    }

    @Override
    protected int getRequestCode() {
        return baseRequestCode;
    }

    public static final int getBaseRequestCode() {
        return SpUiActivityBase.nextRequestCode();
    }

}
