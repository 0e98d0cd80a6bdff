/*
 * Supplies the three onboarding screens in order: registration, language selection after login,
 * then the gender and age form. Each is an explicit Intent built on the context given at
 * construction.
 */
package com.velbetec.speechtrainer.permissions;

import android.content.Context;
import android.content.Intent;

import com.velbetec.speechtrainer.IntentProvider;
import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.sp_new_client.ui.SpSelectLanguageUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpRegisterUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.user_details_input_after_login.GenderAgeFormAfterLoginActivity;

public final class OnboardingScreenIntents implements IntentProvider {
    private final Context context;

    public OnboardingScreenIntents(Context appContext) {
        context = appContext;
    }

    @Override
    public Intent getFirstIntent() {
        return new Intent(this.context, SpRegisterUiActivity.class);
    }

    @Override
    public Intent getSecondIntent() {
        Intent intent = new Intent(this.context, SpSelectLanguageUiActivity.class);
        // setFlags replaces any earlier flags. FLAG_ACTIVITY_CLEAR_TOP finishes the activities
        // above an existing language screen instead of stacking a new copy. The isAfterLogin extra
        // set to true marks this entry as coming after login.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(ExtraKeys.isAfterLogin, true);
        return intent;
    }

    @Override
    public Intent getThirdIntent() {
        return new Intent(this.context, GenderAgeFormAfterLoginActivity.class);
    }
}
