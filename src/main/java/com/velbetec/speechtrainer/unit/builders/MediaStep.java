package com.velbetec.speechtrainer.unit.builders;

/**
 * The unit's dialogs with their media, read from Dialog.xml in the unit directory (parsed by
 * UnitParts).
 */
public class MediaStep extends DataItem {

    public MediaStep() {
        super("Dialog.xml");
    }
}
