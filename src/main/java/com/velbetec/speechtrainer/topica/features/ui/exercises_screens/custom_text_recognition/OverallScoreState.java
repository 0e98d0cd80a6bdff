/*
 * Overall score levels from DEFAULT up to THREE, kept in the recognition view state.
 */
package com.velbetec.speechtrainer.topica.features.ui.exercises_screens.custom_text_recognition;

public enum OverallScoreState {

    DEFAULT((short) 0),
    ONE((short) 1),
    TWO((short) 2),
    THREE((short) 3);

    private OverallScoreState(short value) {
    }
}
