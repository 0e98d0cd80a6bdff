package com.velbetec.speechtrainer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.gender_age_form_after_login.GenderAgeFormActivityTopica;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.login.LoginViaEmailActivityTopica;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The e-mail screen, the first a signed-out user sees: it signs a new user up on the LMS or signs
 * an existing one in, and the restarted app routes the user to the form.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailSignInTest {
    private AppRun app;

    @Before
    public void start() throws Exception {
        app = new AppRun();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aNewUserSignsUpAndIsTakenToTheForm() throws Exception {
        app.launch(LoginViaEmailActivityTopica.class);
        app.type(ViewIds.signin_username_input, "anna@example.com");
        app.type(ViewIds.signin_password_input, "secret-password");
        app.click(ViewIds.btn_login);

        app.restarted(GenderAgeFormActivityTopica.class);
        assertEquals("anna@example.com", TrainerApplication.getUnitsService().getLastName());
        assertFalse(TrainerApplication.getUnitsService().getLocale().isEmpty());
        assertEquals(AccountType.EMAIL, LoginManager.getAccountType());
    }

    @Test
    public void aWrongPasswordShowsTheAppsMessageAndTheRightOneSignsIn() throws Exception {
        app.registerOnServer("ben@example.com", "right-password");
        app.launch(LoginViaEmailActivityTopica.class);
        app.type(ViewIds.signin_username_input, "ben@example.com");
        app.type(ViewIds.signin_password_input, "wrong-password");
        app.click(ViewIds.btn_login);
        app.run(1000);
        assertEquals(app.app.getString(StringResources.email_sign_in_fail_title) + ": "
                + app.app.getString(StringResources.email_sign_in_fail), app.dialog());

        app.type(ViewIds.signin_password_input, "right-password");
        app.click(ViewIds.btn_login);
        app.restarted(GenderAgeFormActivityTopica.class);
        assertEquals("ben@example.com", TrainerApplication.getUnitsService().getLastName());
    }

    @Test
    public void theButtonWaitsForAValidAddressAndAPassword() throws Exception {
        app.launch(LoginViaEmailActivityTopica.class);
        assertNull(app.text(ViewIds.username_invalid_text));
        assertNull(app.text(ViewIds.password_invalid_text));

        app.type(ViewIds.signin_password_input, "secret-password");
        app.type(ViewIds.signin_username_input, "anna@example");
        assertEquals(app.app.getString(StringResources.credentials_user_name_invalid_notice), app.text(ViewIds.username_invalid_text));
        assertFalse(app.screen.findViewById(ViewIds.btn_login).isEnabled());
        app.type(ViewIds.signin_username_input, "");
        assertFalse(app.screen.findViewById(ViewIds.btn_login).isEnabled());
        app.type(ViewIds.signin_username_input, " anna@example.com ");
        assertNull(app.text(ViewIds.username_invalid_text));
        assertTrue(app.screen.findViewById(ViewIds.btn_login).isEnabled());
    }
}
