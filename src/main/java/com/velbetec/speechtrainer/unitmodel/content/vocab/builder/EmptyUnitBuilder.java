package com.velbetec.speechtrainer.unitmodel.content.vocab.builder;

import com.velbetec.speechtrainer.unit.builders.BuilderStep;
import com.velbetec.speechtrainer.unit.builders.UnitLoader;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

import java.util.Queue;

/**
 * A loader with no steps that builds nothing. Callers must accept null from both build and
 * createSteps.
 */
public class EmptyUnitBuilder extends UnitLoader {
    public EmptyUnitBuilder(UnitMetadata metadata) {
        super(metadata);
    }

    @Override
    public Object build() {
        return null;
    }

    @Override
    protected Queue<BuilderStep> createSteps() {
        return null;
    }

    @Override
    protected void onStepLoaded(BuilderStep step) {

    }
}
