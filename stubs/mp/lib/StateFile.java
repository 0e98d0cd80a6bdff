// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib; no artifact is served),
// called by mp.StatusUpdateService: a file whose presence keeps the 12-hour status check going.
package mp.lib;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class StateFile {
    private StateFile() {
    }

    public static File get(Context context) {
        return new File(context.getFilesDir(), "mp_state");
    }

    /** Writes the state (empty for null), which also marks the time of the last check. */
    public static void update(Context context, String state) {
        try (FileOutputStream out = new FileOutputStream(get(context))) {
            out.write((state == null ? "" : state).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            MpLog.warn("state file: " + e);
        }
    }
}
