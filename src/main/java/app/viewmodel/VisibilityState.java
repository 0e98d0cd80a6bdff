package app.viewmodel;

import collections.util.e_2;

/**
 * Both constructors discard visible; subclasses hold the actual state.
 */
public abstract class VisibilityState {
    private VisibilityState(boolean visible) {
    }

    public VisibilityState(boolean visible, e_2 marker) {
        this(visible);
    }
}
