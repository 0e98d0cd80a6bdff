package com.velbetec.speechtrainer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.facebook.FacebookHelper;
import com.velbetec.speechtrainer.sp_new_client.ui.SpSelectLanguageUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpLoginUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpRegisterUiActivity;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.login.LoginViaEmailActivityTopica;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in screen reached from registration: by e-mail and password, or by Facebook. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppRun app;

    @Before
    public void start() throws Exception {
        app = new AppRun();
        app.launch(LoginViaEmailActivityTopica.class);
        app.click(ViewIds.go_to_register);
        app.next(SpRegisterUiActivity.class);
        app.click(ViewIds.go_to_login);
        app.next(SpLoginUiActivity.class);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aWrongPasswordShowsTheAppsMessageAndTheRightOneSignsIn() throws Exception {
        app.registerOnServer("erik@example.com", "right-password");
        app.type(ViewIds.user_mail, "erik@example.com");
        app.type(ViewIds.user_password, "wrong-password");
        app.click(ViewIds.login_with_email);
        app.run(1500);
        assertEquals(app.app.getString(StringResources.sign_in_failed_credentials_body), app.text(ViewIds.error));

        app.type(ViewIds.user_password, "right-password");
        app.click(ViewIds.login_with_email);
        app.next(SpSelectLanguageUiActivity.class);
        assertEquals("erik@example.com", TrainerApplication.getUnitsService().getLastName());
        assertEquals(AccountType.EMAIL, LoginManager.getAccountType());
    }

    @Test
    public void facebookSignInMakesAnAccountOnTheServer() throws Exception {
        app.click(ViewIds.login_with_facebook);
        app.next(SpSelectLanguageUiActivity.class);
        assertEquals("facebook-" + com.facebook.login.LoginManager.TEST_USER_ID, TrainerApplication.getUnitsService().getLastName());
        assertEquals(AccountType.FACEBOOK, LoginManager.getAccountType());
        assertEquals("Test User", FacebookHelper.getFbUser().getName());
        assertTrue(TrainerApplication.getUnitsService().isGuest()); // the LMS grants no licence
    }
}
