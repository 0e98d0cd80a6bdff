/*
 * Holds the two configuration objects every request method in this package reads, in static
 * fields. They must be set before the first request, because callers dereference the getters
 * without checking for null.
 */
package app.purchase;

import app.telemetry.ClientInfo;
import app.telemetry.DeviceIdSource;

public class LmsConfig {

    /**
     * Only getDeviceId() is read from it, as the prefix of every service URL.
     */
    private static DeviceIdSource serverConfig;
    private static ClientInfo appConfig;

    public static ClientInfo getAppConfig() {
        return appConfig;
    }

    public static DeviceIdSource getServerConfig() {
        return serverConfig;
    }

    public static void setAppConfig(ClientInfo appConfig) {
        LmsConfig.appConfig = appConfig;
    }

    public static void setServerConfig(DeviceIdSource serverConfig) {
        LmsConfig.serverConfig = serverConfig;
    }

}
