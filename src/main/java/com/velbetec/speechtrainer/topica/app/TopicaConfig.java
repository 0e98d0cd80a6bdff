/*
 * Extends the preference-backed settings with fixed defaults: the locale id "vi" and a seven-day
 * practice interval. It also adds a profile-completeness check and the path of the temporary
 * voice-record file.
 */
package com.velbetec.speechtrainer.topica.app;

import android.content.Context;
import android.os.Environment;

import com.velbetec.speechtrainer.AgeGroup;
import com.velbetec.speechtrainer.PreferenceAppSettings;
import com.velbetec.speechtrainer.UserGender;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class TopicaConfig extends PreferenceAppSettings {

    private final Context context;

    public TopicaConfig(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    protected String defaultLocaleId() {
        return "vi";
    }

    public final boolean isProfileComplete() {
        // True only when both gender and age group differ from NOT_SET.
        return getUserGender() != UserGender.NOT_SET && getUserAgeGroup() != AgeGroup.NOT_SET;
    }


    public final File getLastVoiceRecordFile() {
        // Only builds the path under the app's external music folder; no folder or file is created
        // here.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + File.separator + "recentVoiceRecords" + File.separator + "lastVoiceRecord.temp");
    }

    @Override
    public int getPracticeDaysInterval() {
        return 7;
    }

}
