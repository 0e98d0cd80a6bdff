/*
 * Enumerates four display modes: none, text, image and mixed.
 */
package com.velbetec.speechtrainer.unit.types;

public enum DisplayMode {
    NONE,TEXT,IMAGE,MIXED
}
