/*
 * Error kinds given to reportError: no result, or the channel failing after retry.
 */
package com.velbetec.speechtrainer.topica.features.utilities;

public enum RecognitionError {
    FAILED_REQUEST,
    CHANNEL_NOT_AVAILABLE,
}
