package com.velbetec.speechtrainer;

import android.content.Context;
import android.graphics.Bitmap;

import com.velbetec.speechtrainer.codecs.CodecFactory;

import app.telemetry.DeviceIdSource;

/**
 * Read and write access to audio, server, locale and user-profile settings. Extending
 * DeviceIdSource lets the same object answer getDeviceId.
 */
public interface AppSettings extends DeviceIdSource {

    String getRemoteStringsUrlPrefix();

    String getTranslationLocaleId();

    CodecFactory.CodecType getRecordingCodec();

    int getSamplingRate();

    int getAudioFormat();

    int getChannelConfig();

    int getAudioSource();

    void setTranslationLocaleId(String localeId);

    /**
     * Returns only what is stored, with no default detection, unlike getTranslationLocaleId.
     */
    String getStoredTranslationLocaleId();

    void setAsrReportLanguage(String languageForAsrReport);

    boolean isUnitsAutoDownloadEnabled();

    long getPracticeReminderTime();

    int getPracticeDaysInterval();

    boolean isSoundFxEnabled();

    void setUserAlias(String alias);

    void setUserGender(final UserGender gender);

    void setUserAgeGroup(AgeGroup ageGroup);

    UserGender getUserGender();

    AgeGroup getUserAgeGroup();

    String getUserAlias();

    String getAsrReportLanguage();

    Boolean getDeveloperMode();

    void resetUserProfile();

    CodecFactory.CodecType getStreamingCodec();

    boolean isFakeMode();

    /**
     * @param appContext - application context
     * @return true if use of network is allowed. false - otherwise.
     */
    boolean isNetworkAllowed(final Context appContext);

    String getSipServerAddress();

    /**
     * @return an absolute path to an existing folder that we can save user data such as
     * profile pictures to.
     */
    String getDataFolder();

    int getServerPort();

    boolean isKeepMrcpRecordings();

    String getProfileImagePath();

    void deleteProfileImage();

    void saveProfileImage(Bitmap image);
}
