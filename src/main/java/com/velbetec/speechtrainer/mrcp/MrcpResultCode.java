/*
 * Outcome codes the clients pass when building success and failure results.
 */
package com.velbetec.speechtrainer.mrcp;

public enum MrcpResultCode {
    Success,
    MrcpNoInputTimeout,
    MrcpCantRecognize,
    MrcpClientError,
    MrcpClientDead,
    MrcpServerError,
    MrcpUnknownError
}
