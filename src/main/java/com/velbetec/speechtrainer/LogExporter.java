/*
 * Exports the logger's in-memory history to one text file in the app data folder for diagnostics.
 * exportLogFile takes a snapshot of the history and a diagnostics report and makes sure the file
 * exists. writeLogFile then writes a header (entry count, network and signal data, the stored LMS
 * address and the crash report notes), followed by one line per entry. Write errors are printed
 * and swallowed, so the returned file may be partial or empty.
 */
package com.velbetec.speechtrainer;

import android.content.Context;

import com.velbetec.speechtrainer.sp_base.entities.SignalStrengthListener;
import com.velbetec.speechtrainer.storage.cache.CacheKey;
import com.velbetec.speechtrainer.util.AppUtils;
import com.velbetec.speechtrainer.util.FileUtils;
import com.velbetec.speechtrainer.utils.StreamUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.telemetry.Logger;

public class LogExporter {

    /**
     * Uses the same file name on every export, and FileWriter truncates the file, so each export
     * replaces the previous one.
     */
    public static File exportLogFile(final Context appContext) {
        final Logger.LogEntry[] log_entries = Logger.getHistory();
        final File outfile = new File(TrainerApplication.getAppConfig().getDataFolder(),
                "SP_LOG_FILE.log");

        String networkStatus = AppUtils.buildDiagnosticsReport(appContext);

        // The recording folder may not exist yet, for example before any unit was downloaded.
        outfile.getParentFile().mkdirs();
        FileUtils.createFile(outfile);
        writeLogFile(networkStatus, log_entries, outfile);

        return outfile;
    }

    /**
     * Each entry becomes one line: the level, " @ ", the timestamp, then the tag and the message
     * separated by "#". Example: an entry with repeatCount 3 ends with "#(dup. 3 times)", while a
     * repeatCount of 0 adds nothing.
     */
    private static void writeLogEntries(final Logger.LogEntry[] log_entries,
                                        final FileWriter fileWriter) throws IOException {
        // Created per call with the locale fixed to English, so the digits and separators do not
        // depend on the device locale; the default time zone still applies.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss.S", Locale.ENGLISH);
        for (final Logger.LogEntry pair : log_entries) {
            fileWriter.write(pair.level.toString());
            fileWriter.write(" @ ");
            fileWriter.write(dateFormatter.format(new Date(pair.timestamp)));
            fileWriter.write("#");
            fileWriter.write(pair.tag);
            fileWriter.write("#");
            fileWriter.write(pair.message);
            if (pair.repeatCount > 0) {
                fileWriter.write("#");
                fileWriter.write("(dup. " + pair.repeatCount + " times)");
            }
            fileWriter.write("\n");
        }
    }

    /**
     * The count comes from the same snapshot that writeLogEntries prints, so it matches the number
     * of entries written below the header.
     */
    private static void writeLogHeader(String networkStatus, int log_entries_count,
                                       final FileWriter fileWriter) throws IOException {
        fileWriter.write("Log has " + log_entries_count + " lines.\n");
        fileWriter.write("Will use this date/time format: YEAR/MONTH/DAY 24HOUR:MINUTES:SECCONDS.MILLISECONDS:\n");
        fileWriter.write(String.format("Network data - %n%s%n", networkStatus));
        fileWriter.write(String.format("%s%n", SignalStrengthListener.getSignalStreangthData()));
        fileWriter.write(String.format("Lms used address is %s%n",
                        TrainerApplication.getPreferenceStore().getString(CacheKey.IPS))
        );
        fileWriter.write(String.format("%s%n", "******************************************************************"));
        fileWriter.write(String.format("%s%n", CrashReporter.reportNotes));
        fileWriter.write(String.format("%s%n", "******************************************************************"));
    }

    /**
     * closeQuietly in the finally block closes the writer even when a write fails; an IOException
     * inside the header leaves the entries unwritten and is only printed.
     */
    private static void writeLogFile(String networkStatus, final Logger.LogEntry[] log_entries, final File outfile) {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(outfile);

            writeLogHeader(networkStatus, log_entries.length, fileWriter);
            writeLogEntries(log_entries, fileWriter);

            fileWriter.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(fileWriter);
        }
    }

}
