/*
 * Four age-group constants, the last of them being NOT_SET.
 */
package com.velbetec.speechtrainer;

public enum AgeGroup {
    KID,TEEN,ADULT,NOT_SET;
}
