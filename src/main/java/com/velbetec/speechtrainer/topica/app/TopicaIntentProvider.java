/*
 * Maps the three intent slots the app asks for to screens. The first opens the email login
 * activity, the second is whatever the onboarding intents return, and the third opens the gender
 * and age form.
 */
package com.velbetec.speechtrainer.topica.app;

import android.content.Context;
import android.content.Intent;

import com.velbetec.speechtrainer.IntentProvider;
import com.velbetec.speechtrainer.permissions.OnboardingScreenIntents;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.gender_age_form_after_login.GenderAgeFormActivityTopica;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.login.LoginViaEmailActivityTopica;

import kotlin.jvm.internal.Intrinsics;

public final class TopicaIntentProvider implements IntentProvider {

    private final Context context;
    private final OnboardingScreenIntents onboardingIntents;

    public TopicaIntentProvider(Context appContext) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        this.context = appContext;
        // Built once from the same context; the second intent is always produced by this delegate.
        this.onboardingIntents = new OnboardingScreenIntents(appContext);
    }

    @Override
    public Intent getFirstIntent() {
        // Creates a new Intent on every call, so callers can add extras without affecting later
        // calls.
        return new Intent (context, LoginViaEmailActivityTopica.class);
    }

    @Override
    public Intent getSecondIntent() {
        return onboardingIntents.getSecondIntent();
    }

    @Override
    public Intent getThirdIntent() {
        return new Intent(context, GenderAgeFormActivityTopica.class);
    }
}
