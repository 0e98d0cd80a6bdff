// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib; no artifact is served),
// called by mp.StatusUpdateService: the SDK's log, written to the Android log.
package mp.lib;

import android.util.Log;

public final class MpLog {
    private MpLog() {
    }

    public static void info(String message) {
        Log.i("Fortumo", message);
    }

    public static void warn(String message) {
        Log.w("Fortumo", message);
    }
}
