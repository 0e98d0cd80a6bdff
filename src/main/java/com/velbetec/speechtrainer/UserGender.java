/*
 * Gender values for the user profile; NOT_SET means no choice.
 */
package com.velbetec.speechtrainer;

public enum UserGender {
    MALE,
    FEMALE,
    NOT_SET;
}
