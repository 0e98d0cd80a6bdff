package com.velbetec.speechtrainer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.gender_age_form_after_login.GenderAgeFormActivityTopica;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.login.LoginViaEmailActivityTopica;
import com.velbetec.speechtrainer.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A session that ends within three hours is renewed when the app starts; a longer one is kept.
 * Each start also asks for the licence, which the LMS refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRenewalTest {
    private AppRun app;

    @Before
    public void start() throws Exception {
        System.setProperty("lms.session.minutes", "120");
        app = new AppRun();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aSessionNearItsEndIsRenewedAtTheNextStart() throws Exception {
        app.launch(LoginViaEmailActivityTopica.class);
        app.type(ViewIds.signin_username_input, "hal@example.com");
        app.type(ViewIds.signin_password_input, "secret-password");
        app.click(ViewIds.btn_login);
        app.restarted(GenderAgeFormActivityTopica.class);
        User user = TrainerApplication.getUnitsService();
        String firstSession = user.getLocale();
        assertEquals(User.AccountType.REGULAR, user.getAccountType());
        assertTrue(user.isGuest());

        app.restartLms(24 * 60);
        app.launch(GenderAgeFormActivityTopica.class);
        String renewed = user.getLocale();
        assertNotEquals(firstSession, renewed);
        assertTrue(user.getLastSyncTime() > System.currentTimeMillis() + 20 * 3600_000L);

        app.launch(GenderAgeFormActivityTopica.class);
        assertEquals(renewed, user.getLocale());
    }
}
