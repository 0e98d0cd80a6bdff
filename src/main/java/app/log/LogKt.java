package app.log;

import d.a0.c.p;
import collections.util.g_2;
import collections.util.h;
import d.c0.c_2;

public final class LogKt {
    public static void logWithTag$default(String message, String tag, p logFunc, int stackIndex, int mask, Object obj) {
        // Reference to AndroidLogger.d, used as the default log function.
        final class DebugLogReference extends g_2 implements p {
            /**
             * Binds AndroidLogger.d as a two-argument function; f() and i() report the target's
             * name and signature.
             */
            DebugLogReference(AndroidLogger receiver) {
                super(2, receiver);
            }

            @Override
            public final String f() {
                return "d";
            }

            @Override
            public final c_2 g() {
                return d.a0.d.p.b(AndroidLogger.class);
            }

            @Override
            public final String i() {
                return "d(Ljava/lang/String;Ljava/lang/String;)I";
            }

            @Override
            public Object invoke(Object first, Object second) {
                return log((String) first, (String) second);
            }

            public final int log(String p1, String p2) {
                h.c(p1, "p1");
                h.c(p2, "p2");
                return ((AndroidLogger) b).d(p1, p2);
            }
        }
        // Mask bits 2, 4 and 8 pick defaults for tag, logFunc and stackIndex; obj is ignored.
        if ((mask & 2) != 0) {
            tag = "";
        }
        if ((mask & 4) != 0) {
            logFunc = new DebugLogReference(AndroidLogger.INSTANCE);
        }
        if ((mask & 8) != 0) {
            // This indexes the current thread's stack, so adding or removing wrapper calls shifts
            // which frame is reported.
            stackIndex = 6;
        }
        logWithTag(message, tag, logFunc, stackIndex);
    }

    public static final String callerLocation(int stackIndex, String tagPrefix) {
        h.c(tagPrefix, "tagPrefix");
        Thread currentThread = Thread.currentThread();
        h.b(currentThread, "Thread.currentThread()");
        // An index past the stack depth throws ArrayIndexOutOfBoundsException.
        StackTraceElement stackTraceElement = currentThread.getStackTrace()[stackIndex];
        h.b(stackTraceElement, "stackTraceEntry");
        String fileName = stackTraceElement.getFileName();
        String methodName = stackTraceElement.getMethodName();
        int lineNumber = stackTraceElement.getLineNumber();
        String noPrefix = "";
        StringBuilder sb = new StringBuilder();
        // With prefix "Net" this yields "Net (Foo.java:12) bar()"; an empty prefix gives
        // "(Foo.java:12) bar()".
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

    public static final void logWithTag(String message, String tag, p<? super String, ? super String, Integer> logFunc, int stackIndex) {
        h.c(message, "message");
        h.c(tag, "tag");
        h.c(logFunc, "logFunc");
        // The caller location goes in as the tag and the message as the second argument.
        logFunc.invoke(callerLocation(stackIndex, tag), message);
    }
}
