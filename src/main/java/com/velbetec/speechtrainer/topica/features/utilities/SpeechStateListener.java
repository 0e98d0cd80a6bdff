package com.velbetec.speechtrainer.topica.features.utilities;

import com.velbetec.speechtrainer.mrcp.FailedResult;
import com.velbetec.speechtrainer.mrcp.SuccessResult;

/**
 * Callbacks for one recognition; onError covers a missing response or channel.
 */
public interface SpeechStateListener {
    void onStarted();

    void onSuccess(SuccessResult response);

    void onFailure(FailedResult response);

    void onError(RecognitionError error);
}
