/*
 * Describes the running app and device to code that uses the ClientInfo contract. Nearly all
 * values are fixed when the object is built: the version code from the package manager, the
 * resolved device id and the ANDROID_ID setting. The rest come straight from the constructor
 * arguments. Only the device id can change later, because a generated id is re-resolved on each
 * read.
 */
package app.telemetry;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public abstract class AbstractDeviceInfo implements ClientInfo {

    private final Context context;
    private final String appKey;
    private final String androidId;
    private final int platform;
    private DeviceIdResolver.DeviceId deviceId;
    private int appId;
    private int versionCode;
    private int level;
    private String secret;

    public AbstractDeviceInfo(Context context, int appId, int platform, String appKey, String secret, int level) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        this.context = context;
        // Stays 0 when getPackageInfo threw NameNotFoundException, which the empty catch above
        // leaves as a null packageInfo.
        this.versionCode = packageInfo == null ? 0 : packageInfo.versionCode;
        this.appId = appId;
        this.platform = platform;
        this.appKey = appKey;
        // Resolved once here. getDeviceId may replace it later, which is why the field is not
        // final.
        this.deviceId = DeviceIdResolver.resolve(context);
        this.secret = secret;
        // Read separately from the resolver, so this raw setting can be null or a value that
        // DeviceIdResolver rejected.
        this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.level = level;
    }

    @Override
    public String getAndroidId() {
        return androidId;
    }


    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public int getPlatform() {
        return platform;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getDeviceId() {
        // A generated id is persisted in shared preferences, so resolving again gives back the
        // same stored value. The exception is when a hardware id has since become valid. Each call
        // repeats the resolve while the id stays synthesized.
        if (deviceId.synthesized) {
            //try to resolve again when the id was generated
            deviceId = DeviceIdResolver.resolve(context);
        }
        return deviceId.value;
    }

    @Override
    public int getAppId() {
        return appId;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public String getMarketingId() {
        return secret;
    }
}
