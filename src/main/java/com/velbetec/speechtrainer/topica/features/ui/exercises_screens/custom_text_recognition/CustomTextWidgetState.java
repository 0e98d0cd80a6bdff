/*
 * The four states an editing widget can be in.
 */
package com.velbetec.speechtrainer.topica.features.ui.exercises_screens.custom_text_recognition;

public enum CustomTextWidgetState {
    ENABLED,
    DISABLED,
    TOGGLED_ON,
    TOGGLED_OFF
}
