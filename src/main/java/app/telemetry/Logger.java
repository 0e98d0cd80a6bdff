/*
 * Keeps a global log with a level filter, one pluggable listener and a bounded history of past
 * entries. Every public logging method holds the class lock and goes through log. log drops the
 * call if no listener is set or the level is below the minimum. Otherwise it builds an entry,
 * folds a repeated message into the previous entry's repeatCount, and passes the entry to the
 * listener. Exceptions raised while logging are swallowed.
 */
package app.telemetry;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.Queue;

public class Logger {
    private static LogListener listener;
    /**
     * Stored as an ordinal. Verbose is 0, so every level passes by default.
     */
    private static int minLevel = LogLevel.Verbose.ordinal();
    private static int maxHistory = 1500;
    private static final Queue<LogEntry> history = new LinkedList<>();
    /**
     * Starts as a blank entry, so the first distinct message moves this blank entry into history.
     */
    private static LogEntry lastEntry = new LogEntry(LogLevel.Verbose, "", "");

    public synchronized static void debug(String tag, String message, Object... args) {
        log(LogLevel.Debug, tag, message, null, args);
    }

    private static void log(LogLevel level, String tag, String messageFormat, Throwable exception, Object... arguments) {
        try {
            // Until setListener gets a non-null listener, calls record nothing, not even history.
            if (listener == null) return;
            // For example, after setMinLevel(Warning), Verbose, Debug and Info (ordinals 0 to 2)
            // are dropped.
            if (level.ordinal() < minLevel) return;
            if (exception != null) {
                // Logs the throwable as its own Error entry before the main one. This calls log
                // again under the same reentrant class lock, and an Error entry always passes the
                // level filter.
                logException(tag, exception);
            }

            LogEntry logEntry = new LogEntry(level, tag, messageFormat, arguments);
            // Only the message text is compared, not the tag or level. Three identical messages in
            // a row take one history slot with repeatCount 2, yet the listener still receives all
            // three.
            if (logEntry.message.equals(lastEntry.message)) {
                lastEntry.repeatCount++;
            } else {
                // History holds superseded entries only. The newest distinct entry stays in
                // lastEntry and is not returned by getHistory until a different message arrives.
                history.add(lastEntry);
                while (history.size() > maxHistory) history.poll();
                lastEntry = logEntry;
            }

            listener.write(logEntry);
        } catch (Exception e) {
            //swallow any exception
        }
    }

    public synchronized static void errorWithThrowable(String tag, String message, Throwable exception, Object... args) {
        log(LogLevel.Error, tag, message, exception, args);
    }

    public synchronized static void error(String tag, String message, Object... args) {
        log(LogLevel.Error, tag, message, null, args);
    }

    public synchronized static void logException(String tag, Throwable exception) {
        Logger.logExceptionWithMessage(tag, exception, "");
    }

    public synchronized static void logExceptionWithMessage(String tag, Throwable exception, String devMessage) {
        // An empty or null devMessage adds no label text to the formatted message.
        String devMessageWithLabel = (!TextUtils.isEmpty(devMessage) ? "\nDeveloper's message:\n    " + devMessage : "");
        Logger.log(LogLevel.Error, tag,
                "HANDLED exception in '%s'; Exc message: '%s';%s\nStack trace:\n    %s\n" +
                        "*****************",
                null, exception.getClass().getName(), exception.getMessage(), devMessageWithLabel,
                Logger.formatStackTrace(exception.getStackTrace()));
    }

    public synchronized static LogEntry[] getHistory() {
        // Returns a copy made under the lock, so callers can read it while logging continues.
        return history.toArray(new LogEntry[0]);
    }

    private static String formatStackTrace(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder();
        if (stackTrace != null) {
            for (StackTraceElement element : stackTrace) {
                // Puts each frame on its own tab-indented line. A null trace gives an empty
                // string.
                sb.append('\t').append(element.toString()).append('\n');
            }

        }
        return sb.toString();
    }

    public synchronized static void infoWithThrowable(String tag, String message, Throwable exception, Object... args) {
        log(LogLevel.Info, tag, message, exception, args);
    }

    public synchronized static void info(String tag, String message, Object... args) {
        log(LogLevel.Info, tag, message, null, args);
    }

    /**
     * Not synchronized, unlike setListener.
     */
    public static boolean isNotInitialized() {
        return listener == null;
    }

    public synchronized static void setListener(LogListener listener) {
        Logger.listener = listener;
    }

    public synchronized static void setMinLevel(LogLevel minLevel) {
        Logger.minLevel = minLevel.ordinal();
    }

    public synchronized static void verbose(String tag, String message, Object... args) {
        log(LogLevel.Verbose, tag, message, null, args);
    }

    public synchronized static void warningWithThrowable(String tag, String message, Throwable exception, Object... args) {
        log(LogLevel.Warning, tag, message, exception, args);
    }

    public synchronized static void warning(String tag, String message, Object... args) {
        log(LogLevel.Warning, tag, message, null, args);
    }

    public interface LogListener {
        void write(LogEntry entry);
    }

    public static class LogEntry {
        public final LogLevel level;
        public final long timestamp;
        public final String message;
        public final String tag;
        public int repeatCount = 0;

        /**
         * String.format runs only when arguments are given, so a message such as "100%" or an
         * already built URL with no args stays literal. A null tag or message becomes "(NULL)".
         */
        LogEntry(LogLevel level, String tag, String messageFormat, Object... args) {
            this.level = level;
            this.timestamp = System.currentTimeMillis();
            this.tag = (tag == null ? "(NULL)" : tag);
            String composedMsg = messageFormat;
            if (args != null && args.length > 0) {
                composedMsg = String.format(messageFormat, args);
            }
            this.message = composedMsg != null ? composedMsg : "(NULL)";
        }
    }

    public enum LogLevel {
        Verbose, Debug, Info, Warning, Error
    }
}
