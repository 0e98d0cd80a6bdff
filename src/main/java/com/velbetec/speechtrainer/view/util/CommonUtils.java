/*
 * Helper holding a Context that finds drawable ids by resource name, reads the exported log file
 * into one string for attaching elsewhere, and checks the format of an email address against a
 * fixed pattern.
 */
package com.velbetec.speechtrainer.view.util;

import android.content.Context;
import android.text.TextUtils;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.LogExporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.regex.Pattern;

public class CommonUtils {
    private Context context;

    public CommonUtils(Context context) {
        this.context = context;
    }

    public enum ResourceType {
        ID("id"),
        STRING("string"),
        DIMEN("dimen"),
        DRAWABLE("drawable")
        ;

        ResourceType(String type) {
            this.typeName = type;
        }

        private String typeName;

        public String getTypeName() {
            return typeName;
        }
    }


    /**
     * Find the drawable resource id for the given name.
     * @param name the drawable's resource name
     * @return int resId, or -1 when the name is empty
     */
    public int getResourceId(String name) {
        // -1 stands for an empty or null name; for a name that does not resolve, getIdentifier
        // itself returns 0.
        int result = -1;

        if(!TextUtils.isEmpty(name)){
            result = context.getResources().getIdentifier(name, ResourceType.DRAWABLE.getTypeName(), context.getPackageName());
        }

        return result;
    }

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w_\\-]([\\w_\\-\\.\\+])*[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);

    //creates a string containing the log file as text
    public String readLogcat(Context context) {
        StringBuilder builder = new StringBuilder();

        // Uses the context passed in here, not the one held by the object.
        File logFile = LogExporter.exportLogFile(context);
        File file = new File(logFile.getPath());

        builder.append("\n\n\n===== LOGCAT FILE =====\n\n\n");

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
        } catch (Exception e) {
            Logger.error("ST_CommonUtils", "Error while reading the logcat file.");
            // On any read failure the header and any lines read so far are dropped, so the caller
            // gets an empty string.
            builder.setLength(0);
            e.printStackTrace();
        } finally {
            // The reader is still null when opening the file failed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Logger.error("ST_CommonUtils", "Error while closing reader to log file");
                    e.printStackTrace();
                }
            }
        }


        return builder.toString();
    }

    //validates the email address format
    public boolean isValidEmail(String email) {
        // A null email throws NullPointerException from the matcher.
        return EMAIL_PATTERN.matcher(email).matches();
    }
}
