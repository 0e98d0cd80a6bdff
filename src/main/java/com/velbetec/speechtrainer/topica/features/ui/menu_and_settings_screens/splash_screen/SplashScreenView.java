/*
 * Callback through which the splash presenter hands its chosen destination to the screen.
 */
package com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.splash_screen;

public interface SplashScreenView {

    void showNextScreen(SplashScreenDestination nextScreen);

}
