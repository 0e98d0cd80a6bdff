/*
 * Implements the app settings on top of the default SharedPreferences and keeps a cached copy of
 * most values in fields. The constructor resolves preference keys and defaults from resources,
 * probes the microphone for a usable sampling rate and builds the data folder path. It then
 * registers itself as a change listener and fills the cache once without side effects. Each later
 * preference change reloads every cached value through the same loadPreferences path, where a
 * changed SIP or LMS address triggers a recognizer channel release, or an account reset and
 * application restart. Profile, locale and reminder getters read preferences on each call instead
 * of the cache.
 */
package com.velbetec.speechtrainer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velbetec.speechtrainer.codecs.CodecFactory;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;
import com.velbetec.speechtrainer.license2.SyncApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Locale;

import app.telemetry.Logger;
import app.log.tags.AppLogKt;
import com.velbetec.speechtrainer.config.FeatureToggle;

public class PreferenceAppSettings implements AppSettings, SharedPreferences.OnSharedPreferenceChangeListener {

    static {
        try {
            Field sdkApi = Build.VERSION.class.getField("SDK_INT");
            if (sdkApi != null) {
                sdkApi.getInt(null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keys and defaults are resolved once from resources in the constructor; loadPreferences reads
     * each key with its paired default.
     */
    private final String lmsServerKey;
    private final String defaultLmsServerAddress;
    private final boolean defaultVerboseLogEnabled;
    private final Context appContext;
    private final SharedPreferences preferences;
    private final String sipServerKey;
    private final String defaultSipServerAddress;
    private final String soundFxKey;
    private final boolean defaultSoundFxEnabled;
    private final String autoDownloadKey;
    private final boolean defaultAutoDownloadEnabled;
    private final String autoDownloadOptionKey;
    private final String defaultAutoDownloadOption;
    private final String debugLogKey;
    private final boolean defaultDebugLogEnabled;
    private final String verboseLogKey;
    private final String fakeModeKey;
    private final boolean defaultFakeMode;
    private final String keepMrcpKey;
    private final boolean defaultKeepMrcpRecordings;
    private final String anonymousStatisticsKey;
    private final boolean defaultAnonymousStatistics;
    private final String localeKey;
    private final int audioSource;
    private final int channelConfig;
    /**
     * Set by the constructor's hardware probe to 16000, 44100 or 22050, or to -1 when none of them
     * works.
     */
    private final int samplingRate;
    /**
     * Ends with a slash, so file names are appended directly, as profileImagePath does.
     */
    private final String dataFolder;
    private final String profileImagePath;
    /**
     * These initial values are overwritten by the first loadPreferences call in the constructor;
     * the empty address strings are what that first call compares against.
     */
    private String sipServerAddress = "";
    private String lmsServerAddress = "";
    private boolean soundFxEnabled = true;
    private boolean unitsAutoDownloadEnabled = true;
    /**
     * Parsed from a string preference; isNetworkAllowed reads 0, 1 and 2 as network rules.
     */
    private int unitsAutoDownloadOption;
    private boolean debugLogEnabled = true;
    private boolean fakeMode = false;
    private boolean verboseLogEnabled = false;
    private boolean keepMrcpRecordings = true;
    private boolean anonymousStatistics = true;
    private String translationLocaleId;
    private String userAlias;
    /**
     * When non-null, getDeviceId returns it in place of lmsServerAddress.
     */
    private String lmsAddressOverride = null;
    private String remoteStringsUrlPrefix;

    /**
     * Throws RuntimeException when the storage folder resource is empty or ends with a slash; the
     * rate probe depends on channelConfig already being assigned.
     */
    public PreferenceAppSettings(final Context context) {
        this.appContext = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.appContext);

        this.sipServerKey = this.appContext.getResources().getString(
                StringResources.settings_sip_server_address_key);
        this.defaultSipServerAddress = this.appContext.getResources().getString(
                StringResources.settings_default_sip_server_address);
        this.lmsServerKey = this.appContext.getResources().getString(
                StringResources.settings_lms_server_address_key);
        this.defaultLmsServerAddress = this.appContext.getResources().getString(
                StringResources.settings_default_lms_server_address);
        this.soundFxKey = this.appContext.getResources().getString(
                StringResources.settings_sound_fx_enabled_key);
        this.defaultSoundFxEnabled = this.appContext.getResources().getBoolean(
                R.bool.settings_default_sound_fx_enabled);
        // Unlike the other keys, this one is a fixed literal, not a resource string.
        this.autoDownloadKey = "use_auto_download";
        this.defaultAutoDownloadEnabled = this.appContext.getResources()
                .getBoolean(R.bool.settings_default_auto_download_units);
        this.autoDownloadOptionKey = this.appContext.getResources().getString(
                StringResources.settings_auto_download_units_option_key);
        this.defaultAutoDownloadOption = this.appContext.getResources().getString(
                StringResources.settings_default_auto_download_units_option_value);
        this.debugLogKey = this.appContext.getResources().getString(StringResources.settings_debug_log_key);
        this.defaultDebugLogEnabled = this.appContext.getResources()
                .getBoolean(R.bool.settings_default_debug_level_enabled);
        this.verboseLogKey = this.appContext.getResources().getString(StringResources.settings_verbose_log_key);
        this.defaultVerboseLogEnabled = this.appContext.getResources()
                .getBoolean(R.bool.settings_default_verbose_level_enabled);
        this.fakeModeKey = this.appContext.getResources().getString(StringResources.settings_fake_mode_key);
        this.defaultFakeMode = this.appContext.getResources().getBoolean(R.bool.settings_default_fake_mode);
        this.keepMrcpKey = this.appContext.getResources().getString(
                StringResources.settings_keep_mrcp_recordings_key);
        this.defaultKeepMrcpRecordings = this.appContext.getResources().getBoolean(
                R.bool.settings_default_keep_mrcp_recordings);
        this.anonymousStatisticsKey = this.appContext.getResources().getString(
                StringResources.settings_anonymous_statistics_key);
        this.defaultAnonymousStatistics = this.appContext.getResources().getBoolean(
                R.bool.settings_default_anonymous_statistics_value);
        this.localeKey = this.appContext.getResources().getString(
                StringResources.settings_current_locale_id_key);

        // Passed straight to AudioRecord.getMinBufferSize.
        this.channelConfig = AudioFormat.CHANNEL_IN_MONO;

        this.audioSource = MediaRecorder.AudioSource.MIC;

        {
            // Candidate rates in order of preference; the loop stops at the first rate whose
            // minimum buffer size query does not return a negative value.
            int[] rates = {
                    16000, //most optimized (no conversions!)
                    44100,
                    22050
            };

            // Starts negative so the loop runs at least once; AudioRecord.getMinBufferSize returns
            // a negative error code for unsupported parameters, which keeps the loop going.
            int audioRecordBufferMinSize = -1; //in bytes
            int sampleRate = 16000; //in Hz
            for (int i = 0; audioRecordBufferMinSize < 0 && i < rates.length; i++) {
                sampleRate = rates[i];
                Logger.debug("SP_ST Configuration", "Testing HW most suitable frequency. Trying: " + sampleRate);
                // getChannelConfig reads channelConfig, so this probe must stay after that field is
                // assigned.
                audioRecordBufferMinSize = AudioRecord.getMinBufferSize(sampleRate, getChannelConfig(), getAudioFormat());
                Logger.debug("SP_ST Configuration", "Test result: " + audioRecordBufferMinSize);
            }

            // Only a positive buffer size accepts the last rate tried; a zero result or a list
            // with no working rate gives -1. Example: 16000 returns -2, 44100 returns 3584, so
            // samplingRate becomes 44100 and the warning below is logged.
            this.samplingRate = audioRecordBufferMinSize > 0 ? sampleRate : -1;
            if (this.samplingRate < 0) {
                Logger.error("SP_ST Configuration", "Failed to find a valid sampling rate to record from hardware! Can not use microphone!!!");
            } else {
                if (this.samplingRate != rates[0]) {
                    Logger.warning("SP_ST Configuration", String.format(
                            "Found a non optimized audio input sampling rate! Will use %d instead of %d!",
                            this.samplingRate,
                            rates[0]
                    ));
                }
            }
        }

        // The name must be non-empty and must not end with a slash, because an underscore suffix
        // and a trailing slash are appended to it below.
        final String folder = this.appContext.getResources().getString(StringResources.sdcard_storage_folder_name);
        if (TextUtils.isEmpty(folder)) {
            throw new RuntimeException(
                    "You have not specified the SDCARD storage folder in the 'branding.xml' file!");
        } else {
            if (folder.endsWith("/")) {
                throw new RuntimeException(
                        "The SDCARD storage folder can not end with a slash (I need to add some stuff at the end) in the 'branding.xml' file!");
            }
        }

        // Example: a folder value of "trainer" becomes "/trainer", then "/trainer_" plus the app
        // id, "_", the platform and a final "/".
        final String linuxStyleFolder = folder.startsWith("/") ? folder : "/" + folder;
        final String fullFolder = linuxStyleFolder + "_" + TrainerApplication.getPlatformInfo().getAppId() + "_"
                + TrainerApplication.getPlatformInfo().getPlatform() + "/";
        // The root is picked by the debug-level default resource, not by the user's current debug
        // setting, so toggling debug logging later does not move the folder.
        this.dataFolder = (this.appContext.getResources().getBoolean(R.bool.settings_default_debug_level_enabled)
                ? Environment.getExternalStorageDirectory().toString() //Use SDcard when debug logging is on by default.
                : this.appContext.getFilesDir().toString()) //Use local storage otherwize.
                + fullFolder;
        this.profileImagePath = this.dataFolder + "profile.png";

        this.remoteStringsUrlPrefix = appContext.getString(StringResources.remote_strings_url_prefix);

        // From here on, every change to these preferences calls loadPreferences with side effects
        // enabled.
        this.preferences.registerOnSharedPreferenceChangeListener(this);
        // false suppresses the SIP channel release and the LMS reset and restart, because the
        // cached addresses are still empty and would otherwise count as changed.
        loadPreferences(this.preferences, false);
    }

    /**
     * Builds a language code from the default locale and adds a script suffix for Chinese regions:
     * language zh with country TW gives "zh-Hant", and with CN gives "zh-Hans". When the training
     * session has no pending reports list, it falls back to defaultLocaleId. Otherwise it returns
     * the language only if that list contains it and the session token is non-null and differs
     * from it; in every other case it returns null.
     */
    private String detectLocaleId() {
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        if (country.equals("CN") || country.equals("SG")) {
            language += "-Hans";
        } else if (country.equals("TW") || country.equals("HK") || country.equals("MO")) {
            language += "-Hant";
        }
        SyncApi trainingSession = TrainerApplication.getTrainingSession();
        if (trainingSession.getPendingReports() != null) {
            if (trainingSession.getPendingReports().contains(language)) {
                if (trainingSession.getToken() != null && !trainingSession.getToken().equals(language)) {
                    return language;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return defaultLocaleId();
        }
    }

    /**
     * Re-reads every cached preference, logs each value that differs from its cached one, and sets
     * Logger's minimum level. With doInitializeActions true, as on the change listener path, a SIP
     * address that differs case-insensitively releases the recognizer channel. A different LMS
     * address resets the session account and restarts the application before the new address is
     * cached.
     */
    private void loadPreferences(final SharedPreferences sharedPreferences,
                                 final boolean doInitializeActions) {

        String sipServerAddressPreferenceValue = sharedPreferences.getString(sipServerKey,
                defaultSipServerAddress);
        if (sipServerAddressPreferenceValue != sipServerAddress) {
            Logger.debug("SP_ST Configuration", "SIP IP = " + sipServerAddressPreferenceValue
                            + ", used to be " + sipServerAddress
            );
        }
        if (doInitializeActions && !sipServerAddress.equalsIgnoreCase(sipServerAddressPreferenceValue)) {
            final String errorMsg = "Recreating SIP connections since IP has changed.";

            Logger.debug("SP_ST Configuration", errorMsg);
            RecognizerChannelProvider.releaseChannel();
        }
        this.sipServerAddress = sipServerAddressPreferenceValue;

        String lmsAddressPreferenceValue = sharedPreferences.getString(lmsServerKey,
                defaultLmsServerAddress);
        if (lmsAddressPreferenceValue != lmsServerAddress) {
            Logger.debug("SP_ST Configuration", "LMS IP = " + lmsAddressPreferenceValue
                            + ", used to be " + lmsServerAddress
            );
        }

        // The reset and restart run before lmsServerAddress is updated, so the field still holds
        // the old address while they run.
        if (doInitializeActions && !lmsServerAddress.equalsIgnoreCase(lmsAddressPreferenceValue)) {
            final String errorMsg = "Resetting LMS data since IP has changed.";

            Logger.debug("SP_ST Configuration", errorMsg);
            TrainerApplication.getTrainingSession().getAccount().reset();
            Logger.debug("SP_ST Configuration", "Restarting application...");
            TrainerApplication.runRestart();
        }
        this.lmsServerAddress = lmsAddressPreferenceValue;

        boolean soundFxEnabledPreferenceValue = sharedPreferences.getBoolean(soundFxKey, defaultSoundFxEnabled);
        if (soundFxEnabledPreferenceValue != soundFxEnabled) {
            Logger.debug("SP_ST Configuration", "Sound FX = " + soundFxEnabledPreferenceValue
                            + ", used to be " + soundFxEnabled
            );
        }
        this.soundFxEnabled = soundFxEnabledPreferenceValue;

        boolean unitsAutoDownloadEnabledPreferenceValue = sharedPreferences.getBoolean(autoDownloadKey,
                defaultAutoDownloadEnabled);
        if (unitsAutoDownloadEnabledPreferenceValue != unitsAutoDownloadEnabled) {
            Logger.debug("SP_ST Configuration", "Units AutoDownload Enabled = " + unitsAutoDownloadEnabledPreferenceValue
                            + ", used to be " + unitsAutoDownloadEnabled
            );
        }
        this.unitsAutoDownloadEnabled = unitsAutoDownloadEnabledPreferenceValue;

        // The option is stored as a string; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException out of this method, and so out of the constructor or the change
        // listener.
        int unitsAutoDownloadOptionPreferenceValue = Integer.parseInt(sharedPreferences.getString(autoDownloadOptionKey,
                defaultAutoDownloadOption));
        if (unitsAutoDownloadOptionPreferenceValue != unitsAutoDownloadOption) {
            Logger.debug("SP_ST Configuration", "Units AutoDownload Option = " + unitsAutoDownloadOptionPreferenceValue
                            + ", used to be " + unitsAutoDownloadOption
            );

        }
        this.unitsAutoDownloadOption = unitsAutoDownloadOptionPreferenceValue;

        boolean debugLogEnabledPreferenceValue = sharedPreferences.getBoolean(debugLogKey,
                defaultDebugLogEnabled);
        if (debugLogEnabledPreferenceValue != debugLogEnabled) {
            Logger.debug("SP_ST Configuration", "Debug log level = " + debugLogEnabledPreferenceValue
                            + ", used to be " + debugLogEnabled
            );
        }
        this.debugLogEnabled = debugLogEnabledPreferenceValue;

        boolean verboseLogEnabledPreferenceValue = sharedPreferences.getBoolean(verboseLogKey,
                defaultVerboseLogEnabled);
        if (verboseLogEnabledPreferenceValue != verboseLogEnabled) {
            Logger.debug("SP_ST Configuration", "Verbose log level = " + verboseLogEnabledPreferenceValue
                            + ", used to be " + verboseLogEnabled
            );
        }
        this.verboseLogEnabled = verboseLogEnabledPreferenceValue;

        // Debug on gives Debug and debug off gives Info; verbose on overrides either with Verbose.
        // Example: debug off and verbose on yield Verbose.
        Logger.LogLevel minLogLevel = this.debugLogEnabled ? Logger.LogLevel.Debug : Logger.LogLevel.Info;
        Logger.LogLevel minPrintLevel = this.verboseLogEnabled ? Logger.LogLevel.Verbose : minLogLevel;

        Logger.setMinLevel(minPrintLevel);

        // These three values are cached without change logging.
        fakeMode = sharedPreferences.getBoolean(fakeModeKey, defaultFakeMode);
        keepMrcpRecordings = sharedPreferences.getBoolean(keepMrcpKey, defaultKeepMrcpRecordings);
        anonymousStatistics = sharedPreferences.getBoolean(anonymousStatisticsKey, defaultAnonymousStatistics);

        // No default here: a missing locale stays null, and getTranslationLocaleId fills it in
        // later by detection.
        String localeId = sharedPreferences.getString(localeKey, null);

        if (localeId != translationLocaleId) {
            Logger.debug("SP_ST Configuration", "Translation locale ID = " + localeId
                            + ", used to be " + translationLocaleId
            );
        }
        translationLocaleId = localeId;

        // The same literal key is used by setUserAlias and getUserAlias.
        String userAliasKey = "com.velbetec.speechtrainer.USER_ALIAS";
        String userAliasValue = sharedPreferences.getString(userAliasKey, null);
        if(userAliasValue != userAlias){
            Logger.debug("SP_ST Configuration", "User alias = " + userAliasValue +
            ", used to be " + userAlias);
        }
        userAlias = userAliasValue;
    }

    /**
     * A missing key reads as the empty string, which the profile getters map to NOT_SET.
     */
    private String getStringPreference(final String key) {
        return PreferenceManager.getDefaultSharedPreferences(this.appContext).getString(key, "");
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously, unlike
     * the commit used by setTranslationLocaleId and setUserAlias.
     */
    private void putStringPreference(final String key, final String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.appContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public String getRemoteStringsUrlPrefix() {
        return remoteStringsUrlPrefix;
    }

    /**
     * Re-reads the stored value on each call instead of trusting the cache. When nothing is
     * stored, it detects a locale and stores it; if detection returns null, null is returned and
     * detection runs again on the next call.
     */
    @Override
    public String getTranslationLocaleId() {
        translationLocaleId = preferences.getString(localeKey, null);
        if (translationLocaleId == null) {
            translationLocaleId = detectLocaleId();
            this.setTranslationLocaleId(translationLocaleId);
        }

        return translationLocaleId;
    }

    @Override
    public CodecFactory.CodecType getRecordingCodec() {
        return CodecFactory.CodecType.Wave;
    }

    @Override
    public int getSamplingRate() {
        return this.samplingRate;
    }

    @Override
    public int getAudioFormat() {
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    @Override
    public int getChannelConfig() {
        return this.channelConfig;
    }

    @Override
    public int getAudioSource() {
        return this.audioSource;
    }

    /**
     * commit writes synchronously; a changed value also fires onSharedPreferenceChanged, which
     * reloads every cached preference.
     */
    @Override
    public void setTranslationLocaleId(String localeId) {
        this.translationLocaleId = localeId;
        SharedPreferences.Editor edt = this.preferences.edit();
        edt.putString(localeKey, localeId);
        edt.commit();
    }

    /**
     * A null ageGroup throws NullPointerException from name(); after storing, the recognizer
     * channel is released, as setUserGender and setAsrReportLanguage also do.
     */
    @Override
    public void setUserAgeGroup(AgeGroup ageGroup) {
        putStringPreference("com.velbetec.speechtrainer.USER_AGE_GROUP", ageGroup.name());
        RecognizerChannelProvider.releaseChannel();
    }

    /**
     * An empty or missing value maps to NOT_SET; a stored name that is not an AgeGroup constant
     * makes valueOf throw IllegalArgumentException.
     */
    @Override
    public AgeGroup getUserAgeGroup() {
        String savedAgeGroup = getStringPreference("com.velbetec.speechtrainer.USER_AGE_GROUP");
        return !TextUtils.isEmpty(savedAgeGroup) ? AgeGroup.valueOf(savedAgeGroup) : AgeGroup.NOT_SET;
    }

    /**
     * The fallback used by detectLocaleId and resetLocale; protected, so a subclass can return a
     * different id.
     */
    protected String defaultLocaleId() {
        return "en";
    }

    /**
     * The raw option that isNetworkAllowed switches on.
     */
    public int getUnitsAutoDownloadOption() {
        return this.unitsAutoDownloadOption;
    }

    public void resetLocale() {
        setTranslationLocaleId(defaultLocaleId());
    }

    public boolean isAnonymousStatisticsEnabled() {
        return anonymousStatistics;
    }

    @Override
    public boolean isDebugLogEnabled() {
        return debugLogEnabled;
    }

    @Override
    public void setAsrReportLanguage(String languageForAsrReport) {
        putStringPreference("com.velbetec.speechtrainer.USER_LANGUAGE_FOR_ASR_REPORT", languageForAsrReport);
        RecognizerChannelProvider.releaseChannel();
    }

    @Override
    public boolean isFakeMode() {
        return fakeMode;
    }

    /**
     * Reads the interval as a string whose default comes from the data store; a value that cannot
     * be parsed returns 7.
     */
    @Override
    public int getPracticeDaysInterval() {
        String reminderIntervalSettingKey = this.appContext.getResources().getString(StringResources.settings_practice_days_interval_key);
        String defaultReminderInterval = TrainerApplication.getDataStore().getPracticeReminderFrequencyInDays();
        String reminderIntervalString = preferences.getString(reminderIntervalSettingKey, defaultReminderInterval);
        try {
            return Integer.parseInt(reminderIntervalString);
        } catch (NumberFormatException e) {
            Logger.errorWithThrowable("SP_ST Configuration", "failed to parse notification days interval string. Using 1 day.", e);
            return 7;
        }
    }

    /**
     * Returns the override when one is set, otherwise the cached LMS server address, logging
     * whichever is returned.
     */
    @Override
    public String getDeviceId() {
        if (lmsAddressOverride != null) {
            Logger.debug("SP_ST Configuration", "LMS address requested and it's set to %s", lmsAddressOverride);
            return lmsAddressOverride;
        }

        Logger.debug("SP_ST Configuration", "LMS address requested and it's set to %s", lmsServerAddress);
        return lmsServerAddress;
    }

    /**
     * Does not set the userAlias field itself; the commit's change notification and getUserAlias
     * both re-read the stored value.
     */
    @Override
    public void setUserAlias(String alias) {
        String userAliasKey = "com.velbetec.speechtrainer.USER_ALIAS";
        SharedPreferences.Editor edt = this.preferences.edit();
        edt.putString(userAliasKey, alias);
        edt.commit();
    }

    /**
     * Stores the NOT_SET names instead of removing the keys, so the getters read NOT_SET back
     * through valueOf, and the empty ASR language matches that getter's empty default. Each setter
     * releases the recognizer channel, so a reset releases it three times.
     */
    @Override
    public void resetUserProfile() {
        this.setUserAgeGroup(AgeGroup.NOT_SET);
        this.setUserGender(UserGender.NOT_SET);
        this.setAsrReportLanguage("");
    }

    @Override
    public CodecFactory.CodecType getStreamingCodec() {
        return CodecFactory.CodecType.Speex;
    }

    /**
     * Maps the auto-download option to a rule: 0 needs connected Wi-Fi, 1 accepts Wi-Fi or
     * connected mobile data that is not roaming, and 2 accepts either connection regardless of
     * roaming. Any other option value returns false. Example: option 1 with only roaming mobile
     * data connected gives false, while option 2 gives true.
     */
    @Override
    public boolean isNetworkAllowed(final Context appContext) {
        final int downloadOption = getUnitsAutoDownloadOption();
        final ConnectivityManager connManager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mobile = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final NetworkInfo wifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean result = false;
        switch (downloadOption) {
            case 0:
                // wifi only
                if (wifi != null && wifi.isConnected()) {
                    result = true;
                }
                break;

            case 1:
                // wifi or data plan
                if (mobile != null && mobile.isConnected() && !(mobile.isRoaming())
                        ||
                        wifi != null && wifi.isConnected()
                        ) {
                    result = true;
                }
                break;

            case 2:
                // any network
                if (mobile != null && mobile.isConnected()
                        ||
                        wifi != null && wifi.isConnected()
                        ) {
                    result = true;
                }
                break;

        }

        return result;
    }

    @Override
    public String getSipServerAddress() {
        return this.sipServerAddress;
    }

    /**
     * A null gender throws NullPointerException from name().
     */
    @Override
    public void setUserGender(final UserGender gender) {
        putStringPreference("com.velbetec.speechtrainer.USER_GENDER", gender.name());
        RecognizerChannelProvider.releaseChannel();
    }

    /**
     * An empty or missing value maps to NOT_SET; an unknown stored name makes valueOf throw
     * IllegalArgumentException.
     */
    @Override
    public UserGender getUserGender() {
        String savedGender = getStringPreference("com.velbetec.speechtrainer.USER_GENDER");
        return !TextUtils.isEmpty(savedGender) ? UserGender.valueOf(savedGender) : UserGender.NOT_SET;
    }

    /**
     * Falls back to the cached alias when the key is missing, and stores whatever it reads back
     * into the cache.
     */
    @Override
    public String getUserAlias() {
        String userAliasKey = "com.velbetec.speechtrainer.USER_ALIAS";
        userAlias = preferences.getString(userAliasKey, userAlias);
        return userAlias;
    }

    /**
     * Stored as a long under a resource key, with the data store's notify time of day as the
     * default.
     */
    @Override
    public long getPracticeReminderTime() {
        String reminderIntervalKey = this.appContext.getString(StringResources.settings_practiceReminderHourAndMinute_key);
        long defaultPracticeTime = TrainerApplication.getDataStore().getNotifyTimeOfDay();
        return preferences.getLong(reminderIntervalKey, defaultPracticeTime);
    }

    @Override
    public boolean isSoundFxEnabled() {
        return this.soundFxEnabled;
    }

    /**
     * The changed key is only logged; every cached value is reloaded with side effects enabled, so
     * the SIP and LMS actions run only when those addresses actually differ.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AppLogKt.debugTagged("SP_ST Configuration", "onSharedPreferenceChanged: " + key);
        loadPreferences(sharedPreferences, true);
    }

    @Override
    public boolean isUnitsAutoDownloadEnabled() {
        return this.unitsAutoDownloadEnabled;
    }

    /**
     * Comes from the feature toggle, not from preferences.
     */
    @Override
    public Boolean getDeveloperMode() {
        return FeatureToggle.INSTANCE.isFeatureEnabled();
    }

    @Override
    public String getDataFolder() {
        return this.dataFolder;
    }

    /**
     * Unlike getTranslationLocaleId, this returns null when nothing is stored and never runs
     * detection.
     */
    @Override
    public String getStoredTranslationLocaleId() {
        this.translationLocaleId = this.preferences.getString(this.localeKey, null);
        return this.translationLocaleId;
    }

    /**
     * A fixed value, not read from preferences.
     */
    @Override
    public int getServerPort() {
        return 8060;
    }

    @Override
    public boolean isKeepMrcpRecordings() {
        return this.keepMrcpRecordings;
    }

    @Override
    public String getProfileImagePath() {
        return this.profileImagePath;
    }

    /**
     * The result of delete is ignored, so a missing file is not reported.
     */
    @Override
    public void deleteProfileImage() {
        new File(this.profileImagePath).delete();
    }

    /** Writes the chosen profile picture as PNG to the profile image path. */
    @Override
    public void saveProfileImage(Bitmap image) {
        // Parent folders are created first because the data folder may not exist yet;
        // try-with-resources closes the stream in every case, and an IOException is logged, not
        // thrown.
        File file = new File(this.profileImagePath);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.errorWithThrowable("SP_ST Configuration", "Failed to save the profile image", e);
        }
    }

    /**
     * Returns the empty string when the language was never set or after resetUserProfile.
     */
    @Override
    public String getAsrReportLanguage() {
        return getStringPreference("com.velbetec.speechtrainer.USER_LANGUAGE_FOR_ASR_REPORT");
    }
}
