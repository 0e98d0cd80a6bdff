/*
 * Sends each Logger entry to Android logcat, with the call chosen by its level and using only its
 * tag and message. The throw in the default branch is caught and ignored by Logger's log method.
 */
package app.telemetry;

import android.util.Log;

public class LogcatListener implements Logger.LogListener {
    @Override
    public void write(Logger.LogEntry entry) {
        switch (entry.level) {
            case Debug:
                Log.d(entry.tag, entry.message);
                break;
            case Error:
                Log.e(entry.tag, entry.message);
                break;
            case Info:
                Log.i(entry.tag, entry.message);
                break;
            case Verbose:
                Log.v(entry.tag, entry.message);
                break;
            case Warning:
                Log.w(entry.tag, entry.message);
                break;
            default:
                // Reached only if LogLevel gains a constant that has no case here.
                throw new RuntimeException("Unknown log level!!!! Level:" + entry.level);
        }
    }
}
