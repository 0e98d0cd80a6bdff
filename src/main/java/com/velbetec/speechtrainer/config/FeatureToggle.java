/*
 * A singleton that reads DefaultFlags once when the class loads and reports that value, which is
 * false, from isFeatureEnabled.
 */
package com.velbetec.speechtrainer.config;

public final class FeatureToggle {
    public static final FeatureToggle INSTANCE = new FeatureToggle();

    private static final boolean enabled = DefaultFlags.INSTANCE.isEnabled();

    private FeatureToggle() {
    }

    public boolean isFeatureEnabled() {
        return enabled;
    }
}
