package com.velbetec.speechtrainer.codecs;

/**
 * Encoder quality chosen from the network quality.
 */
public enum CodecQuality {
    Low,
    Medium,
    High
}
