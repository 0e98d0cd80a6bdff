/*
 * The two screens the splash presenter can send the user to next.
 */
package com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.splash_screen;

public enum SplashScreenDestination {
    GENDER_AGE_FORM,

    MAIN_MENU
}
