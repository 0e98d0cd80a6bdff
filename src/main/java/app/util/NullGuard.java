/*
 * Returns its argument unchanged, throwing NullPointerException when it is null.
 */
package app.util;

public final class NullGuard {

    public static final <T> T requireNonNull(T t) {
        if (t == null) {
            throw new NullPointerException("NOT HANDLED NullPointer exception");
        }

        return t;
    }

}
