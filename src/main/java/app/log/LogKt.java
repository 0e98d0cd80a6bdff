/*
 * Builds a caller-location tag from the current thread's stack trace and passes it, with a
 * message, to a two-argument log function. logWithTag$default fills in an empty tag prefix,
 * AndroidLogger.d and stack index 6 where mask bits ask for it, then calls logWithTag, which
 * formats the tag through callerLocation.
 */
package app.log;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class LogKt {
    /**
     * Bit 2 of mask replaces tag, bit 4 replaces logFunc and bit 8 replaces stackIndex; message is
     * always used as given. For example, mask 12 keeps the tag but uses AndroidLogger.d and index
     * 6.
     */
    public static void logWithTag$default(String message, String tag, Function2 logFunc, int stackIndex, int mask, Object obj) {
        // Reference to AndroidLogger.d, used as the default log function.
        final class DebugLogReference extends FunctionReference implements Function2 {
            /**
             * Binds AndroidLogger.d as a two-argument function; getName() and getSignature() report the target's
             * name and signature.
             */
            DebugLogReference(AndroidLogger receiver) {
                super(2, receiver);
            }

            @Override
            public final String getName() {
                return "d";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(AndroidLogger.class);
            }

            @Override
            public final String getSignature() {
                return "d(Ljava/lang/String;Ljava/lang/String;)I";
            }

            @Override
            public Object invoke(Object first, Object second) {
                return log((String) first, (String) second);
            }

            public final int log(String p1, String p2) {
                Intrinsics.checkNotNullParameter(p1, "p1");
                Intrinsics.checkNotNullParameter(p2, "p2");
                return ((AndroidLogger) receiver).d(p1, p2);
            }
        }
        if ((mask & 2) != 0) {
            tag = "";
        }
        if ((mask & 4) != 0) {
            logFunc = new DebugLogReference(AndroidLogger.INSTANCE);
        }
        if ((mask & 8) != 0) {
            // The frame picked depends on how many calls lie between the caller and getStackTrace,
            // so adding or removing a wrapper changes the reported location.
            stackIndex = 6;
        }
        logWithTag(message, tag, logFunc, stackIndex);
    }

    public static final String callerLocation(int stackIndex, String tagPrefix) {
        Intrinsics.checkNotNullParameter(tagPrefix, "tagPrefix");
        Thread currentThread = Thread.currentThread();
        Intrinsics.checkNotNullExpressionValue(currentThread, "Thread.currentThread()");
        // A stackIndex beyond the stack depth throws ArrayIndexOutOfBoundsException.
        StackTraceElement stackTraceElement = currentThread.getStackTrace()[stackIndex];
        Intrinsics.checkNotNullExpressionValue(stackTraceElement, "stackTraceEntry");
        // getFileName may return null and getLineNumber a negative value when the frame lacks that
        // data; both are appended as-is.
        String fileName = stackTraceElement.getFileName();
        String methodName = stackTraceElement.getMethodName();
        int lineNumber = stackTraceElement.getLineNumber();
        String noPrefix = "";
        StringBuilder sb = new StringBuilder();
        sb.append(tagPrefix.length() > 0 ? tagPrefix.concat(" ") : noPrefix);
        sb.append('(');
        sb.append(fileName);
        sb.append(':');
        sb.append(lineNumber);
        sb.append(") ");
        sb.append(methodName);
        sb.append("()");
        return sb.toString();
    }

    public static final void logWithTag(String message, String tag, Function2<? super String, ? super String, Integer> logFunc, int stackIndex) {
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(logFunc, "logFunc");
        // The location string becomes the log tag; the function's Integer result is discarded.
        logFunc.invoke(callerLocation(stackIndex, tag), message);
    }
}
