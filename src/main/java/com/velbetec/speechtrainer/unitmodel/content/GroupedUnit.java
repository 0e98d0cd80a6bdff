/*
 * Holds a parsed subtitle unit together with its media parts on top of the shared metadata holder,
 * and exposes the unit through the UnitProvider interface.
 */
package com.velbetec.speechtrainer.unitmodel.content;

import com.velbetec.speechtrainer.unit.SubtitleParser;
import com.velbetec.speechtrainer.unit.UnitParts;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

public class GroupedUnit extends UnitHolder implements UnitHolder.UnitProvider {
    public final SubtitleParser unit;
    public final UnitParts parts;

    public GroupedUnit(UnitMetadata metadata, SubtitleParser unit, UnitParts parts) {
        super(metadata);
        this.unit = unit;
        this.parts = parts;
    }

    /**
     * True only when the parts hold two or more nodes; zero or one node gives false.
     */
    public boolean hasMultipleParts() {
        return parts.nodes.length > 1;
    }

    @Override
    public SubtitleParser getUnit() {
        return unit;
    }
}
