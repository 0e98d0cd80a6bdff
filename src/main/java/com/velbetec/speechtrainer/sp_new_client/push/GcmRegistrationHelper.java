/*
 * Stores and reads the device's GCM registration ID in the default shared preferences, together
 * with the app version code it was obtained under. getRegistrationId returns an empty string when
 * no ID is stored or the stored version differs from the installed one. That empty string signals
 * the caller to use registerWithGcm, which requests a new ID and saves it with the current
 * version.
 */
package com.velbetec.speechtrainer.sp_new_client.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import app.telemetry.Logger;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velbetec.speechtrainer.StringResources;

import java.io.IOException;

public class GcmRegistrationHelper {

    private static final String TAG = "SP_ST_GcmRegistrationHelper";
    private static final String GCM_REG_ID = "GCM_REG_ID";
    private static final String APP_VERSION_CODE = "APP_VERSION_CODE";

    private Context context;

    public GcmRegistrationHelper(Context context) {
        this.context = context;
    }

    /**
     * Throws a RuntimeException if the app's own package cannot be found.
     */
    private int getAppVersionCode() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void saveRegistrationId(String regId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int currAppVersion = getAppVersionCode();
        Logger.info(TAG, "Saving regId on app version " + currAppVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(GCM_REG_ID, regId);
        editor.putInt(APP_VERSION_CODE, currAppVersion);
        // commit writes the ID and version together, synchronously, on the calling thread.
        editor.commit();
    }

    public String getRegistrationId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String regId = prefs.getString(GCM_REG_ID, "");
        if (regId.isEmpty()) {
            Logger.info(TAG, "GCM registration not found.");
            return "";
        }

        // A registration saved by another app version is not reused
        int registeredVersion = prefs.getInt(APP_VERSION_CODE, Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode();
        if (registeredVersion != currentVersion) {
            Logger.info(TAG, "App version changed.");
            return "";
        }
        return regId;
    }

    /**
     * This blocks on the network, so it belongs off the main thread. On IOException it returns
     * null, not the empty string that getRegistrationId uses, and saves nothing. GCM uses the
     * passed context, while saving uses the constructor's context.
     */
    public String registerWithGcm(Context context) {
        String regId;
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            regId = gcm.register(context.getString(StringResources.gcm_project_numer));
            saveRegistrationId(regId);
            return regId;
        } catch (IOException ex) {
            return null;
        }
    }

}
