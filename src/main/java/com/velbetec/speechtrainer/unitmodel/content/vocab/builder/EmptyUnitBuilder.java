/*
 * Builder with no steps: createSteps gives null instead of a queue, onStepLoaded ignores every
 * step, and build returns null rather than a unit.
 */
package com.velbetec.speechtrainer.unitmodel.content.vocab.builder;

import com.velbetec.speechtrainer.unit.builders.AbstractUnitBuilder;
import com.velbetec.speechtrainer.unit.builders.DataItem;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

import java.util.Queue;

public class EmptyUnitBuilder extends AbstractUnitBuilder {
    public EmptyUnitBuilder(UnitMetadata metadata) {
        super(metadata);
    }

    @Override
    public Object build() {
        return null;
    }

    @Override
    protected Queue<DataItem> createSteps() {
        return null;
    }

    @Override
    protected void onStepLoaded(DataItem step) {

    }
}
