/*
 * Contract the custom text recognition screen implements: it renders a whole view state, shows and
 * hides the speech animation and connection progress, and reports recognition results or errors.
 * The nested helper lets Java callers request the default callback of showRecognitionFailedError.
 */
package com.velbetec.speechtrainer.topica.features.ui.exercises_screens.custom_text_recognition;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface CustomTextRecognitionView {

    void renderViewState(CustomTextRecognitionViewState viewState);

    void setCustomText(String customText);

    void enablePlayButton();

    void resetStars();

    void dismissConnectingProgress();

    void showSpeakAnimation();

    void showRecognitionResult(int stars, String html);

    void showRecognitionFailedError(Function0<Unit> callback);

    void hideSpeakAnimation();

    void showInvalidCharactersError(String invalidCharacters, int cursorPosition);

    void showConnectingProgress();

    void setSpeakLevel(int level);

    // Bridge for calling showRecognitionFailedError with its default argument
    final class CustomTextRecognitionViewDefaults {
        public static void showRecognitionFailedError(CustomTextRecognitionView view, Function0 callback, int defaultMask, Object superMarker) {
            // A non-null marker means a super call with defaults, which this bridge cannot serve,
            // so it fails at once.
            if (superMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showRecognitionFailedError");
            }
            // Bit 0 of the mask marks the callback as omitted: mask 1 passes null, mask 0 passes
            // the given callback.
            view.showRecognitionFailedError((defaultMask & 1) != 0 ? null : callback);
        }
    }
}
