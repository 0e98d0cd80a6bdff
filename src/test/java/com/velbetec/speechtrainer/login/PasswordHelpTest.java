package com.velbetec.speechtrainer.login;

import static org.junit.Assert.assertEquals;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpForgotPasswordUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpLoginUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpRegisterUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpRetrievePasswordUiActivity;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.login.LoginViaEmailActivityTopica;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Password help: the LMS sends a registered user the credentials; an unknown address is told. */
@RunWith(RobolectricTestRunner.class)
public class PasswordHelpTest {
    private AppRun app;

    @Before
    public void start() throws Exception {
        app = new AppRun();
        app.registerOnServer("fay@example.com", "secret-password");
        app.launch(LoginViaEmailActivityTopica.class);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theCredentialsAreSentToARegisteredAddress() throws Exception {
        app.click(ViewIds.forgot_password);
        app.next(SpForgotPasswordUiActivity.class);
        app.type(ViewIds.reset_email_input, "fay@example.com");
        app.click(ViewIds.btn_reset);
        app.run(1500);
        assertEquals(app.app.getString(StringResources.cred_recovery) + ": "
                + app.app.getString(StringResources.cred_recovery_success, "fay@example.com"), app.dialog());
    }

    @Test
    public void anUnknownAddressIsToldFromTheSignInScreen() throws Exception {
        app.click(ViewIds.go_to_register);
        app.next(SpRegisterUiActivity.class);
        app.click(ViewIds.go_to_login);
        app.next(SpLoginUiActivity.class);
        app.click(ViewIds.forgot_password);
        app.next(SpRetrievePasswordUiActivity.class);
        app.type(ViewIds.reset_email_input, "nobody@example.com");
        app.click(ViewIds.btn_reset);
        app.run(1500);
        assertEquals(app.app.getString(StringResources.reset_fail_title_unknwon_email) + ": "
                + app.app.getString(StringResources.no_user_found_for_email, app.app.getString(StringResources.support_email)),
                app.dialog());
    }
}
