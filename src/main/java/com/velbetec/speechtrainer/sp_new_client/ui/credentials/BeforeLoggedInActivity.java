package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;

/**
 * Class represents any activity that a user can reach before he logged in.
 * <p>
 * Doesn't check user session.
 */
public abstract class BeforeLoggedInActivity extends SpUiActivityBase
{
    /**
     * Overrides base check that return false.
     * <p>
     * User at this moment is not logged in and must not be checked.
     */
    @Override
    protected final boolean shouldCheckSession()
    {
        // Declared final so that no screen reachable before login can turn the session check back
        // on.
        return false;
    }
}
