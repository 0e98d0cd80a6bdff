package com.velbetec.speechtrainer.unit;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A sentence of the unit that uses the word: the sentence's string id and the 0-based positions of
 * the word in it, e.g. {@code <ReferredSentence sentenceId="3" wordPositions="0,4"/>}.
 */
@Root(name = "ReferredSentence")
public class ReferredSentence {

    @Attribute(name = "sentenceId")
    private int sentenceId;

    @Attribute(name = "wordPositions")
    private int[] wordPositions;

    public int getSentenceId() {
        return sentenceId;
    }

    public int[] getWordPositions() {
        return wordPositions;
    }
}
