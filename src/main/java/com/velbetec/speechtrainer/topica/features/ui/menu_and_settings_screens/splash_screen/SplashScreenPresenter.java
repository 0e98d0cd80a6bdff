/*
 * Picks the screen after the splash: the main menu when the profile is complete, otherwise the
 * gender and age form. It pushes the choice to the view instead of returning it.
 */
package com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.splash_screen;

import kotlin.jvm.internal.Intrinsics;

import com.velbetec.speechtrainer.topica.app.TopicaConfig;

public final class SplashScreenPresenter {

    private final SplashScreenView view;
    private final TopicaConfig config;

    public SplashScreenPresenter(SplashScreenView view, TopicaConfig config) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(config, "config");
        this.view = view;
        this.config = config;
    }

    public final void proceed() {
        // Read on every call, not cached.
        SplashScreenDestination next = this.config.isProfileComplete() ? SplashScreenDestination.MAIN_MENU : SplashScreenDestination.GENDER_AGE_FORM;
        this.view.showNextScreen(next);
    }

}
