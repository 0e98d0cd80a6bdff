/*
 * Builds package-namespaced key strings once, in the static initializer, and exposes three of them
 * as public constants.
 */
package com.velbetec.speechtrainer.common;

public final class ExtraKeys {
    /**
     * These constants are final but assigned in the static block, so each is set exactly once when
     * the class loads.
     */
    public static final String branch;
    public static final String isAfterLogin;
    public static final String senderIsDashboard;

    /**
     * Namespaces keys with the package, e.g. "BRANCH" becomes
     * "com.velbetec.speechtrainer.extra.BRANCH".
     */
    private static final String extraKey(String key) {
        return "com.velbetec.speechtrainer.extra." + key;
    }

    static {
        extraKey("CURRENT_ACTIVITY_TASK_ID");
        extraKey("CURRENT_ACTIVITY_ELEMENT_ID");
        senderIsDashboard = extraKey("sender_is_dashboard");
        isAfterLogin = extraKey("is_after_login");
        branch = extraKey("BRANCH");
    }
}
