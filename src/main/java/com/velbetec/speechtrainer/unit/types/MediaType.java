/*
 * Enumerates four media kinds: audio, HTML, image and video.
 */
package com.velbetec.speechtrainer.unit.types;

public enum MediaType {
    AUDIO,HTML,IMAGE,VIDEO
}
