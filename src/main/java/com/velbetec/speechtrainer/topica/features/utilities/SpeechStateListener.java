/*
 * Callbacks the recognition controller drives: recording start once the workers run, then success,
 * failure or an error kind.
 */
package com.velbetec.speechtrainer.topica.features.utilities;

import com.velbetec.speechtrainer.mrcp.FailedResult;
import com.velbetec.speechtrainer.mrcp.SuccessResult;

public interface SpeechStateListener {
    void notifyRecordingStart();

    void onSuccessRecognitionResponse(SuccessResult response);

    void onFailRecognitionResponse(FailedResult response);

    void reportError(RecognitionError error);
}
