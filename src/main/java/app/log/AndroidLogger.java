/*
 * Singleton that forwards a tag and message to Android's debug log after rejecting null arguments,
 * returning Log.d's result.
 */
package app.log;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class AndroidLogger {
    public static final AndroidLogger INSTANCE = new AndroidLogger();

    private AndroidLogger() {
    }

    public final int d(String t, String m) {
        Intrinsics.checkNotNullParameter(t, "t");
        Intrinsics.checkNotNullParameter(m, "m");
        return Log.d(t, m);
    }
}
