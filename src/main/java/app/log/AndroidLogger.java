package app.log;

import android.util.Log;

import collections.util.h;

public final class AndroidLogger {
    public static final AndroidLogger INSTANCE = new AndroidLogger();

    private AndroidLogger() {
    }

    /**
     * Forwards to Log.d and returns its result unchanged.
     */
    public final int d(String t, String m) {
        h.c(t, "t");
        h.c(m, "m");
        return Log.d(t, m);
    }
}
