package app.telemetry;

/**
 * Gives the LMS server's address (getDeviceId) and whether debug logging is on.
 */
public interface DeviceIdSource {
    boolean isDebugLogEnabled();

    String getDeviceId();
}
