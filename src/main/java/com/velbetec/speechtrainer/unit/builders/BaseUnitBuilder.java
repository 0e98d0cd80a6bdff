package com.velbetec.speechtrainer.unit.builders;

import java.util.Queue;

public class BaseUnitBuilder extends AbstractUnitBuilder {

    protected ItemSource source=null;
    protected ItemCursor cursor=null;

    /**
     * The super constructor calls createQueue, which throws here, so building this class directly
     * always fails. Subclasses must override both methods and cannot rely on source or cursor
     * inside createQueue.
     */
    public BaseUnitBuilder(final com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata unit) {
        super(unit);
    }

    @Override
    protected void onItemLoaded(final DataItem item) {
        throw new AbstractMethodError();
    }

    @Override
    protected Queue createQueue() {
        throw new AbstractMethodError();
    }
}
