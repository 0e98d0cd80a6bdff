package com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.gender_age_form_after_login;

import com.velbetec.speechtrainer.sp_new_client.ui.user_details_input_after_login.GenderAgeFormAfterLoginActivity;
import com.velbetec.speechtrainer.topica.AppTopica;

public final class GenderAgeFormActivityTopica extends GenderAgeFormAfterLoginActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // The result is discarded, and the call repeats on every resume.
        AppTopica.getUnitsService();
    }

    @Override
    public void openMainScreen() {
        // The Topica navigation starts the main flow instead of a fixed activity class.
        AppTopica.Companion.requireComponents().getNavigation().startMain(this);
    }
}
