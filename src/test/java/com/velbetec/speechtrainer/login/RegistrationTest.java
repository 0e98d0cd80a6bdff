package com.velbetec.speechtrainer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.SpSelectLanguageUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpRegisterUiActivity;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.gender_age_form_after_login.GenderAgeFormActivityTopica;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.login.LoginViaEmailActivityTopica;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration, reached from the e-mail screen, then the translation language and the form. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private AppRun app;

    @Before
    public void start() throws Exception {
        app = new AppRun();
        app.launch(LoginViaEmailActivityTopica.class);
        app.click(ViewIds.go_to_register);
        app.next(SpRegisterUiActivity.class);
    }

    @After
    public void stop() {
        app.stop();
    }

    private void fill(String name, String mail, String password) {
        app.type(ViewIds.user_name, name);
        app.type(ViewIds.user_mail, mail);
        app.type(ViewIds.user_password, password);
        app.type(ViewIds.user_password_repeat, password);
    }

    @Test
    public void aNewUserRegistersAndChoosesTheTranslationLanguage() throws Exception {
        fill("Carla", "carla@example.com", "secret-password");
        app.click(ViewIds.login_with_email);

        app.next(SpSelectLanguageUiActivity.class);
        app.clickRow(ViewIds.languages_list, new Locale("vi").getDisplayName(new Locale("vi")));
        app.next(GenderAgeFormActivityTopica.class);
        assertEquals("carla@example.com", TrainerApplication.getUnitsService().getLastName());
        assertEquals(AccountType.EMAIL, LoginManager.getAccountType());
        assertEquals("vi", TrainerApplication.getAppConfig().getStoredTranslationLocaleId());
    }

    @Test
    public void anInvalidAddressAndAnAccountThatExistsShowTheAppsMessages() throws Exception {
        app.registerOnServer("dan@example.com", "other-password");
        fill("Dan", "dan@example", "secret-password");
        app.click(ViewIds.login_with_email);
        assertEquals(app.app.getString(StringResources.credentials_user_name_invalid_notice), app.text(ViewIds.error));

        fill("Dan", "dan@example.com", "secret-password");
        app.click(ViewIds.login_with_email);
        app.run(1500);
        assertEquals(app.app.getString(StringResources.user_already_exists, app.app.getString(StringResources.support_email)),
                app.text(ViewIds.error));
        assertTrue(app.screen.findViewById(ViewIds.login_with_email).isShown());
    }
}
