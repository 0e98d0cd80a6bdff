/*
 * Abstract base whose constructors take a visibility flag but store nothing; subclasses keep their
 * own.
 */
package app.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class VisibilityState {
    private VisibilityState(boolean visible) {
    }

    public VisibilityState(boolean visible, DefaultConstructorMarker marker) {
        this(visible);
    }
}
