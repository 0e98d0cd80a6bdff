/*
 * Coarse network quality levels, from Good down to Bad, plus Unknown when there is no timing data.
 */
package com.velbetec.speechtrainer.netquality;

public enum NetworkQuality {
    Good,
    Fair,
    Low,
    Bad,
    Unknown
}
