/*
 * Logging front end over Logger. The public debug, info, warn and error calls null-check their
 * strings, then hand the message, a tag (the empty string for the untagged variants) and a
 * singleton function reference to LogKt.logWithTag$default. Each reference calls back into one of
 * the public xxxAdapter methods. Those forward through a private xxxRaw method to the matching
 * Logger level, with no format arguments, and return 0. Exceptions take a separate path:
 * logException passes the value LogKt.callerLocation returns for the tag, together with the
 * throwable and message, to Logger.logExceptionWithMessage.
 */
package app.log.tags;

import app.log.LogKt;
import app.telemetry.Logger;
import kotlin.jvm.internal.Intrinsics;

public final class AppLogKt {
    /**
     * Entry point for the function references, with no null check here, so a null tag or message
     * goes straight on to Logger. The int result lets each reference act as a two-argument
     * function that returns a value.
     */
    public static final int debugAdapter(String tag, String message) {
        return debugRaw(tag, message);
    }

    public static final int errorAdapter(String tag, String message) {
        return errorRaw(tag, message);
    }

    public static final int infoAdapter(String tag, String message) {
        return infoRaw(tag, message);
    }

    public static final int warnAdapter(String tag, String message) {
        return warnRaw(tag, message);
    }

    /**
     * Same shape as the other xxxRaw methods: log at one level with an empty format-argument
     * array, then return 0 for the adapter to hand back.
     */
    private static final int debugRaw(String tag, String message) {
        Logger.debug(tag, message, new Object[0]);
        return 0;
    }

    public static final void debugMessage(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        // Untagged variant: the tag passed on is the empty string.
        LogKt.logWithTag$default(message, "", DebugFunction.INSTANCE, 0, 8, null);
    }

    public static final void debugTagged(String tag, String message) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(message, "message");
        LogKt.logWithTag$default(message, tag, DebugTagFunction.INSTANCE, 0, 8, null);
    }

    private static final int errorRaw(String tag, String message) {
        Logger.error(tag, message, new Object[0]);
        return 0;
    }

    public static final void logMethodEntry(String tag) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        // The message is fixed as "Entered_method"; only the tag varies per caller.
        LogKt.logWithTag$default("Entered_method", tag, DebugEnteredFunction.INSTANCE, 0, 8, null);
    }

    public static final void errorTagged(String tag, String message) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(message, "message");
        LogKt.logWithTag$default(message, tag, ErrorTagFunction.INSTANCE, 0, 8, null);
    }

    public static final void logErrorOccurred(String tag) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        // The fixed message "Error occurred" is logged at error level under the given tag.
        LogKt.logWithTag$default("Error occurred", tag, ErrorFunction.INSTANCE, 0, 8, null);
    }

    // Bit 2 of the mask selects the default tag, bit 4 the default message.
    public static void logExceptionDefaults(Throwable ex, String tag, String message, int mask, Object marker) {
        // The marker is ignored. A null tag or message is accepted only when its bit is set,
        // because it is then replaced by an empty string and logException rejects null.
        logException(ex, (mask & 2) != 0 ? "" : tag, (mask & 4) != 0 ? "" : message);
    }

    public static final void logException(Throwable ex, String tag, String message) {
        Intrinsics.checkParameterIsNotNull(ex, "ex");
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(message, "message");
        // All three checks run first, so a null argument throws before anything is logged.
        Logger.logExceptionWithMessage(LogKt.callerLocation(4, tag), ex, message);
    }

    private static final int infoRaw(String tag, String message) {
        Logger.info(tag, message, new Object[0]);
        return 0;
    }

    public static final void infoMessage(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        LogKt.logWithTag$default(message, "", InfoFunction.INSTANCE, 0, 8, null);
    }

    public static final void infoTagged(String tag, String message) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(message, "message");
        LogKt.logWithTag$default(message, tag, InfoTagFunction.INSTANCE, 0, 8, null);
    }

    private static final int warnRaw(String tag, String message) {
        Logger.warning(tag, message, new Object[0]);
        return 0;
    }

    public static final void warnMessage(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        LogKt.logWithTag$default(message, "", WarnFunction.INSTANCE, 0, 8, null);
    }

    public static final void warnTagged(String tag, String message) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(message, "message");
        LogKt.logWithTag$default(message, tag, WarnTagFunction.INSTANCE, 0, 8, null);
    }
}
