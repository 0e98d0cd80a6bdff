/*
 * A singleton whose isEnabled always returns false, used as the default flag value.
 */
package com.velbetec.speechtrainer.config;

public final class DefaultFlags {
    public static final DefaultFlags INSTANCE = new DefaultFlags();

    private DefaultFlags() {}

    public final boolean isEnabled() {
        return false;
    }
}
