package com.velbetec.speechtrainer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.velbetec.speechtrainer.AgeGroup;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.UserGender;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.SpSelectLanguageUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpRegisterUiActivity;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.gender_age_form_after_login.GenderAgeFormActivityTopica;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.login.LoginViaEmailActivityTopica;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The form after the first sign-in: each answer opens the next section, the native language only
 * when no translation language is kept; then the main menu, where the next start also leads.
 */
@RunWith(RobolectricTestRunner.class)
public class GenderAgeFormTest {
    static final String MAIN_MENU = "com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.main_menu.MainMenuActivityTopica";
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
    public void theAnswersAreKeptAndTheNextStartOpensTheMainMenu() throws Exception {
        app.launch(LoginViaEmailActivityTopica.class);
        app.click(ViewIds.go_to_register);
        app.next(SpRegisterUiActivity.class);
        app.type(ViewIds.user_name, "Gil");
        app.type(ViewIds.user_mail, "gil@example.com");
        app.type(ViewIds.user_password, "secret-password");
        app.type(ViewIds.user_password_repeat, "secret-password");
        app.click(ViewIds.login_with_email);
        app.next(SpSelectLanguageUiActivity.class);
        app.clickRow(ViewIds.languages_list, app.app.getString(StringResources.no_translation));
        app.next(GenderAgeFormActivityTopica.class);
        assertFalse(app.screen.findViewById(ViewIds.ageGroupFormSection).isShown());

        app.click(ViewIds.male_icon);
        app.click(ViewIds.teenAgeGroup);
        assertFalse(app.screen.findViewById(ViewIds.saveButton).isShown());
        assertNull(TrainerApplication.getAppConfig().getStoredTranslationLocaleId());
        app.select(ViewIds.languagePickerButton, "Vietnamese");
        app.click(ViewIds.saveButton);
        app.expect(MAIN_MENU);
        assertEquals(UserGender.MALE, TrainerApplication.getAppConfig().getUserGender());
        assertEquals(AgeGroup.TEEN, TrainerApplication.getAppConfig().getUserAgeGroup());
        assertEquals("vi", TrainerApplication.getAppConfig().getAsrReportLanguage());

        assertEquals(MAIN_MENU, app.launch().getComponent().getClassName());
    }
}
