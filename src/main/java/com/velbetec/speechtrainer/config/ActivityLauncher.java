/*
 * A singleton that starts a given activity in a new task and passes fixed unit and category ids as
 * extras; isAvailable reports a constant flag that is false.
 */
package com.velbetec.speechtrainer.config;

import android.content.Context;
import android.content.Intent;

public final class ActivityLauncher {

    public static final ActivityLauncher INSTANCE = new ActivityLauncher();
    private static final boolean flagEnabled = false;

    private ActivityLauncher() {}

    public final void launchActivity(Context appContext, Class<?> activityClass) {
        if (activityClass == null) {
            return;
        }

        // FLAG_ACTIVITY_NEW_TASK lets the activity start from an application context instead of an
        // activity; a null class returns above without starting anything.
        Intent intent = new Intent(appContext, activityClass)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", 7393593L);
        intent.putExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", 7365936L);

        appContext.startActivity(intent);
    }

    public boolean isAvailable() {
        return flagEnabled;
    }
}
