/*
 * Exposes the string resource ids for the debug account's email and password, copied into
 * constants when the class loads, so callers get ids and not the text.
 */
package com.velbetec.speechtrainer.config;

import com.velbetec.speechtrainer.StringResources;

public final class DebugCredentials {
    private static final int DEBUG_USER_EMAIL = StringResources.debugUserEmail;
    private static final int DEBUG_USER_PASSWORD = StringResources.debugUserPassword;

    public static final int getDebugUserEmail() {
        return DEBUG_USER_EMAIL;
    }

    public static final int getDebugUserPassword() {
        return DEBUG_USER_PASSWORD;
    }
}
