/*
 * Failed outcome with empty text and sentence index -1, built with the given result code.
 */
package com.velbetec.speechtrainer.mrcp;

public class FailedResult extends SentenceResult {
    public FailedResult(MrcpResultCode resultCode) {
        super("", -1, resultCode);
    }
}
