/*
 * Immutable snapshot of the custom text recognition screen, handed to renderViewState as a whole.
 * It holds the editing widget state, whether recording and playback are enabled, whether editing
 * is on, the overall score, the text to recognize and whether word-coloured results are shown.
 * Value equality over all seven fields lets the same state be compared or used as a key. No
 * setters exist, so a change means building a new instance.
 */
package com.velbetec.speechtrainer.topica.features.ui.exercises_screens.custom_text_recognition;

import kotlin.jvm.internal.Intrinsics;

public final class CustomTextRecognitionViewState {

    private final CustomTextWidgetState startEditingWidgetState;
    private final boolean isStartRecordingWidgetEnabled;
    private final boolean isStartPlaybackWidgetEnabled;
    private final boolean isCustomTextEditingON;
    private final OverallScoreState overallScoreState;
    private final String customTextForRecognition;

    /**
     * Declared apart from the other six fields but included in equals, hashCode and toString like
     * them.
     */
    private final boolean isColoredWordsResultsVisible;

    public final CustomTextWidgetState getStartEditingWidgetState() {
        return this.startEditingWidgetState;
    }

    public final boolean isColoredWordsResultsVisible() {
        return this.isColoredWordsResultsVisible;
    }

    public final boolean isCustomTextEditingON() {
        return this.isCustomTextEditingON;
    }

    public final boolean isStartPlaybackWidgetEnabled() {
        return this.isStartPlaybackWidgetEnabled;
    }

    public final boolean isStartRecordingWidgetEnabled() {
        return this.isStartRecordingWidgetEnabled;
    }

    /**
     * Parameter order differs from field order: the editing flag comes first, and the widget state
     * parameter has a longer name than its field.
     */
    public CustomTextRecognitionViewState(boolean isCustomTextEditingON, CustomTextWidgetState startEditingCustomTextWidgetState, boolean isStartRecordingWidgetEnabled, boolean isStartPlaybackWidgetEnabled, OverallScoreState overallScoreState, String customTextForRecognition, boolean isColoredWordsResultsVisible) {
        this.isCustomTextEditingON = isCustomTextEditingON;
        this.startEditingWidgetState = startEditingCustomTextWidgetState;
        this.isStartRecordingWidgetEnabled = isStartRecordingWidgetEnabled;
        this.isStartPlaybackWidgetEnabled = isStartPlaybackWidgetEnabled;
        this.overallScoreState = overallScoreState;
        this.customTextForRecognition = customTextForRecognition;
        this.isColoredWordsResultsVisible = isColoredWordsResultsVisible;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            if (o instanceof CustomTextRecognitionViewState) {
                CustomTextRecognitionViewState other = (CustomTextRecognitionViewState)o;
                // Object fields go through Intrinsics.areEqual, which treats two nulls as equal,
                // so null widget state, score or text are allowed.
                if (this.isCustomTextEditingON == other.isCustomTextEditingON && Intrinsics.areEqual(this.startEditingWidgetState, other.startEditingWidgetState) && this.isStartRecordingWidgetEnabled == other.isStartRecordingWidgetEnabled && this.isStartPlaybackWidgetEnabled == other.isStartPlaybackWidgetEnabled && Intrinsics.areEqual(this.overallScoreState, other.overallScoreState) && Intrinsics.areEqual(this.customTextForRecognition, other.customTextForRecognition) && this.isColoredWordsResultsVisible == other.isColoredWordsResultsVisible) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // Booleans count as 1 or 0 and nulls as 0, each step multiplied by 31. With only
        // isCustomTextEditingON true, 1 is multiplied by 31 six times, giving 887503681, which
        // still fits in an int.
        int result = (this.isCustomTextEditingON ? 1 : 0) * 31;
        CustomTextWidgetState widgetState = this.startEditingWidgetState;
        result = (result + (widgetState != null ? widgetState.hashCode() : 0)) * 31;
        result = (result + (this.isStartRecordingWidgetEnabled ? 1 : 0)) * 31;
        result = (result + (this.isStartPlaybackWidgetEnabled ? 1 : 0)) * 31;
        OverallScoreState scoreState = this.overallScoreState;
        result = (result + (scoreState != null ? scoreState.hashCode() : 0)) * 31;
        String customText = this.customTextForRecognition;
        result = (result + (customText != null ? customText.hashCode() : 0)) * 31;
        return result + (this.isColoredWordsResultsVisible ? 1 : 0);
    }

    @Override
    public String toString() {
        // The widget field is labelled with the constructor parameter name,
        // startEditingCustomTextWidgetState, not the field name.
        return "CustomTextRecognitionViewState(isCustomTextEditingON=" + this.isCustomTextEditingON + ", startEditingCustomTextWidgetState=" + this.startEditingWidgetState + ", isStartRecordingWidgetEnabled=" + this.isStartRecordingWidgetEnabled + ", isStartPlaybackWidgetEnabled=" + this.isStartPlaybackWidgetEnabled + ", overallScoreState=" + this.overallScoreState + ", customTextForRecognition=" + this.customTextForRecognition + ", isColoredWordsResultsVisible=" + this.isColoredWordsResultsVisible + ")";
    }

}
