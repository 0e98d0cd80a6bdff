package app.telemetry;

/**
 * What the app tells the LMS about itself and the device: ids, platform, version and user agent.
 * AbstractDeviceInfo holds the values; its subclass adds the version name and user agent.
 */
public interface ClientInfo {

    String getAndroidId();

    /** The app id string (resource app_id), sent as the LMS app_id. */
    String getAppKey();

    int getPlatform();

    int getVersionCode();

    String getDeviceId();

    /** The vendor id, which the constructor takes in its appId slot. */
    int getAppId();

    /** The LMS API level (resource lms_api_version). */
    int getLevel();

    /** The package's version name. */
    String getVersionName();

    String getUserAgent();

    /** Sent with a registration when there is one. */
    String getMarketingId();
}
