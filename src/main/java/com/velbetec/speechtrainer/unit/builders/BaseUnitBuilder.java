package com.velbetec.speechtrainer.unit.builders;

import java.util.Queue;

public abstract class BaseUnitBuilder extends AbstractUnitBuilder {

    protected UnitStep unitStep=null;
    protected MediaStep mediaStep=null;

    /**
     * The super constructor calls createSteps, which throws here unless overridden. Subclasses
     * must override both methods and cannot rely on unitStep or mediaStep inside createSteps.
     */
    public BaseUnitBuilder(final com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata unit) {
        super(unit);
    }

    @Override
    protected void onStepLoaded(final DataItem item) {
        throw new AbstractMethodError();
    }

    @Override
    protected Queue createSteps() {
        throw new AbstractMethodError();
    }
}
