package com.velbetec.speechtrainer.unit.builders;

/**
 * The unit's timed subtitles, read from Subtitles.xml in the unit directory (a Listen element
 * with its media and Subtitle children, parsed by SubtitleParser).
 */
public class UnitStep extends DataItem {

    public UnitStep() {
        super("Subtitles.xml");
    }
}
