package com.velbetec.speechtrainer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

import app.telemetry.Logger;

/**
 * Custom implementation of an exception handler, which collects all the information
 * of the crashed application and logs it as a bug report.
 * <p/>
 * Usage example:
 * public class MyApplication extends Application {
 * public void onCreate() {
 * super.onCreate();
 * Thread.UncaughtExceptionHandler handler = new CrashReporter(this, Thread.getDefaultUncaughtExceptionHandler());
 * Thread.setDefaultUncaughtExceptionHandler(handler);
 * }
 * }
 */
public class CrashReporter implements java.lang.Thread.UncaughtExceptionHandler {

    /**
     * Static and mutable. LogExporter writes its current value into the header of every exported
     * log.
     */
    public static String reportNotes = "";
    private final Context context;
    /**
     * If available, we also call the default handler, so the phone will show the Force Close dialog as always.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Construct a new bug report utility.
     *
     * @param context                 any application context.
     * @param defaultExceptionHandler the default exception hander that we must always call. Might be null, in case you have no other "top level" handle.
     */
    public CrashReporter(final Context context, final Thread.UncaughtExceptionHandler defaultExceptionHandler) {
        // defaultExceptionHandler may be null. In that case uncaughtException only logs and does
        // not hand the exception on.
        this.context = context;
        this.defaultHandler = defaultExceptionHandler;
    }

    /**
     * Writes one tab-indented frame per line, then recurses into the cause chain. Each cause's
     * class, message and frames are appended after the current trace, so the nesting depth follows
     * the chain length.
     */
    private String formatStackTrace(Throwable t) {
        StackTraceElement[] trace = t.getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        for (StackTraceElement traceElement : trace) {
            stringBuilder.append('\t').append(traceElement.toString()).append('\n');
        }
        if (t.getCause() == null) {
            return stringBuilder.toString();
        } else {
            Throwable cause = t.getCause();
            String causeTrace = formatStackTrace(cause);
            return stringBuilder
                    .append("*** Cause: " + cause.getClass().getName()).append('\n')
                    .append("** Message: " + cause.getMessage()).append('\n')
                    .append("** Stack track: " + causeTrace).append('\n')
                    .toString();
        }
    }

    /**
     * Walks the cause chain and returns true as soon as any link is an SQLiteDatabaseCorruptException. A null
     * throwable ends the walk with false.
     */
    private boolean isDatabaseCorruption(Throwable throwable) {
        if (throwable == null) {
            return false;
        }

        if (throwable instanceof SQLiteDatabaseCorruptException) {
            return true;
        }

        return isDatabaseCorruption(throwable.getCause());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        String spExceptionMessage = null;
        // An AppException only wraps the real failure. Its message is kept for the report, and
        // from here on the handler works on the wrapped cause.
        if (exception instanceof AppException) {
            AppException exc = (AppException) exception;
            spExceptionMessage = exc.getMessage();
            Logger.error("SP_ST CHEWBACCA", "Got VelbeTec Report exception. Message: " + spExceptionMessage);
            exception = exc.getCause();
        }

        Logger.error("SP_ST CHEWBACCA", "Caught an unhandled exception!!! ");
        Logger.logException("SP_ST CHEWBACCA", exception);

        String appName = context.getText(StringResources.app_name).toString();
        // If the package lookup fails, appName just lacks the version suffix and the report still
        // goes on.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appName += " v" + pi.versionName + " release " + pi.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // A database corruption error anywhere in the chain deletes every database this app owns, not only the
        // one that failed.
        if (isDatabaseCorruption(exception)) {
            Log.i("SP_ST CHEWBACCA", "A corrupted database was detected!! Deleting all private databases");
            String[] databasesToDelete = context.databaseList();
            for (String toDelete : databasesToDelete) {
                Log.i("SP_ST CHEWBACCA", "Deleting DB: " + toDelete);
                context.deleteDatabase(toDelete);
            }
        }

        StringBuilder report = new StringBuilder();
        Date curDate = new Date();
        String errorText = "Hi. It seems that we have crashed.... Here are some details:\n";
        errorText += "****** GMT Time: " + curDate.toGMTString() + "\n";
        errorText += "****** Application name: " + appName + "\n";
        errorText += "****** User agent: " + TrainerApplication.getPlatformInfo().getUserAgent() + "\n";
        errorText += "******************************\n";
        errorText += "****** Exception type: " + exception.getClass().getName() + "\n";
        errorText += "****** Exception message: " + exception.getMessage() + "\n";
        errorText += "****** Trace trace:\n" + formatStackTrace(exception) + "\n";
        errorText += "******************************";

        report.append(errorText);

        // This is appended after the closing asterisk line, and only when the AppException carried
        // a non-empty message.
        if (!TextUtils.isEmpty(spExceptionMessage)) {
            report.append("\n****** SP Report message: ").append(spExceptionMessage);
        }

        Logger.error("SP_ST CHEWBACCA", "About to send a bug report:\n" + report.toString());

        // Call original handler
        if (this.defaultHandler != null) {
            // This runs last because the platform default handler usually ends the process, and
            // anything after it might never run.
            Logger.info("SP_ST CHEWBACCA", "Sending the exception to OS exception handler...");
            defaultHandler.uncaughtException(thread, exception);
        }
    }
}
