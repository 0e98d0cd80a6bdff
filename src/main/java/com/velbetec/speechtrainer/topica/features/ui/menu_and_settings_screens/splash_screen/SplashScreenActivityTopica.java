/*
 * Splash screen that, when the base flow is ready to open the main screen, hands the choice to a
 * presenter, which calls back into showNextScreen with either the gender and age form or the main
 * menu. The presenter is built in the constructor with the shared Topica config. Sign-in is never
 * required here, and the login screen appears whenever the account is logged out, whatever the
 * base decides.
 */
package com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.splash_screen;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.license2.SyncApi;
import com.velbetec.speechtrainer.sp_new_client.splash_screen.SplashScreenActivity;
import com.velbetec.speechtrainer.topica.AppTopica;

import kotlin.jvm.internal.Intrinsics;

public final class SplashScreenActivityTopica extends SplashScreenActivity implements SplashScreenView {

    private final SplashScreenPresenter presenter;

    public SplashScreenActivityTopica() {
        this.presenter = new SplashScreenPresenter(this, AppTopica.Companion.getTopicaConfig());
    }

    @Override
    protected void openMainScreen() {
        this.presenter.proceed();
    }

    @Override
    public void showNextScreen(SplashScreenDestination nextScreen) {
        Intrinsics.checkNotNullParameter(nextScreen, "nextScreen");
        // Both destinations are handled: the form opens as a plain intent and the menu through the
        // shared navigation.
        switch (nextScreen) {
            case GENDER_AGE_FORM:
                this.startActivity(AppTopica.Companion.requireComponents().getIntents().getThirdIntent());
                break;
            case MAIN_MENU:
                AppTopica.Companion.requireComponents().getNavigation().startMain(this);
                break;
        }
    }

    @Override
    protected void openLoginScreen() {
        // The base starts the "Login" flow, whose first stage is the e-mail screen; its flow ids
        // wire that screen's links to registration and password help.
        super.openLoginScreen();
    }

    @Override
    protected boolean needsSignIn() {
        return false;
    }

    @Override
    protected boolean shouldShowLoginScreen() {
        SyncApi syncApi = TrainerApplication.getTrainingSession();
        Intrinsics.checkNotNullExpressionValue(syncApi, "TrainerApplication.getTrainingSession()");
        // Short-circuit: the base check runs only for a logged-in account.
        return !syncApi.getAccount().isLoggedIn() || super.shouldShowLoginScreen();

    }
}
