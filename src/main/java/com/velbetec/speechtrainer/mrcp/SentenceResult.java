/*
 * Base for recognition outcomes, reusing Sentence to hold the recognized text and sentence index.
 */
package com.velbetec.speechtrainer.mrcp;

public abstract class SentenceResult extends Sentence {
    protected SentenceResult(String sentenceText, int sentenceIndex, MrcpResultCode resultCode) {
        super(sentenceText, sentenceIndex);
    }
}
