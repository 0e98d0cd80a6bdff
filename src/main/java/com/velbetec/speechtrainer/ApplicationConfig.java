/*
 * Supplies the app's identity to the telemetry base class. App, platform and vendor IDs are read
 * and checked before the superclass constructor runs, and the constructor then derives a version
 * name and a user-agent string. The vendor ID comes from the first of three sources that has one:
 * the preference store's SONY_VENDOR_ID entry, then default shared preferences, then resources. A
 * resource value is written back to shared preferences. A missing or nonpositive ID in resources
 * stops construction with a RuntimeException.
 */
package com.velbetec.speechtrainer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.telemetry.AbstractDeviceInfo;
import app.telemetry.Logger;
import com.velbetec.speechtrainer.storage.cache.CacheKey;

public class ApplicationConfig extends AbstractDeviceInfo {
    private final String versionName;

    private String userAgent;

    /**
     * Either resource read throws before the delegated constructor runs if its value is missing.
     */
    public ApplicationConfig(Context context) {
        this(context,
             readAppId(context.getResources()),
             readPlatformId(context.getResources()));
    }

    /**
     * The vendor ID is computed inside the super call, so readVendorId must be static: no instance
     * method may run before the superclass constructor.
     */
    public ApplicationConfig(Context context, String appId, int platformId) {
        super(context,
              readVendorId(context),
              platformId,
              appId,
              null,
              context.getResources().getInteger(ResourceIds.lms_api_version));
        // Kept as the version name when the package lookup below fails.
        String versionName = "v1";
        // If the package info lookup throws, the user agent stays at this short form.
        userAgent = getAppKey() + "/Android";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            // For versionName 2.0 and versionCode 20 this appends
            // "/v2.0.VC20.L<level>.M5.V<appId>.P<platform> (Android <release>)", with level and
            // platform taken from the base class.
            userAgent += "/v" +
                    pInfo.versionName +
                    ".VC" +
                    pInfo.versionCode + ".L" +
                    getLevel() + ".M5" + ".V" +
                    getAppId() +
                    ".P" +
                    getPlatform() + " (Android " +
                    Build.VERSION.RELEASE + ")";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.versionName = versionName;

        Logger.info("SP_ST APP_details", "** Application version name " + "v1");
        Logger.info("SP_ST APP_details", "** User agent " +  userAgent);
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    private static String readAppId(Resources res) {
        final String appId = res.getString(StringResources.app_id);
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("You have not specified the app ID in the 'branding.xml' file!");
        }
        return appId;
    }

    private static int readPlatformId(Resources res) {
        final int id = res.getInteger(ResourceIds.platform_id);
        // Zero and negative values both count as unset.
        if (id <= 0) {
            throw new RuntimeException("You have not specified the platform ID in the 'branding.xml' file!");
        }
        return id;
    }

    /**
     * Repeats the SONY_VENDOR_ID check, so it also returns a stored value when called on its own;
     * otherwise the resource must hold a positive ID.
     */
    private static int readVendorIdFromResources(Resources res) {
        //First for sony vendor ID
        Integer vendorIdValue = TrainerApplication.getPreferenceStore().getInteger(CacheKey.SONY_VENDOR_ID);
        if (vendorIdValue == null) {
            vendorIdValue = res.getInteger(ResourceIds.vendor_id);
            if (vendorIdValue <= 0) {
                throw new RuntimeException("You have not specified the vendor ID in the 'branding.xml' file!");
            }
            Logger.debug("SP_ST APP_details", "getVendorIdFromResources (no SVI): %d", vendorIdValue);
        } else {
            Logger.debug("SP_ST APP_details", "getVendorIdFromResources (SVI): %d", vendorIdValue);
        }
        return vendorIdValue;
    }

    private static int readVendorId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored SONY_VENDOR_ID wins over every other source and is not copied into shared
        // preferences.
        Integer vendorIdValue = TrainerApplication.getPreferenceStore().getInteger(CacheKey.SONY_VENDOR_ID);
        if (vendorIdValue == null) {
            vendorIdValue = prefs.getInt("VENDOR_ID_KEY", 0);
            Logger.debug("SP_ST APP_details", "getVendorIdFromPreferences (no SVI, try VIK): %d", vendorIdValue);
            // Zero, the default for an absent key, means nothing is saved yet. The resource value
            // is then stored with commit, which writes synchronously, so later launches stop at
            // shared preferences.
            if (vendorIdValue == 0) {
                vendorIdValue = readVendorIdFromResources(context.getResources());
                Logger.info("SP_ST APP_details","Setting vendor ID in preferences: %d", vendorIdValue);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("VENDOR_ID_KEY", vendorIdValue);
                editor.commit();
            }
        } else {
            Logger.debug("SP_ST APP_details", "getVendorIdFromPreferences (SVI): %d", vendorIdValue);
        }
        return vendorIdValue;
    }

}
