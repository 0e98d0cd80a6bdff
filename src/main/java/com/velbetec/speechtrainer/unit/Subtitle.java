package com.velbetec.speechtrainer.unit;

/**
 * The offset comes from subtitleMilisecondsOffset, or is 0 for refs built from a single id.
 */
public class Subtitle {
    public final int stringId;

    public final int offsetMilliseconds;

    // The speaker index is accepted but not kept.
    public Subtitle(int stringId, int speakerIndex, int offsetMilliseconds) {
        this.stringId = stringId;
        this.offsetMilliseconds = offsetMilliseconds;
    }
}
