package app.telemetry;

/**
 * A source of a device id that can report its id as unusable.
 */
public interface DeviceIdSource {
    boolean isInvalid();

    String getDeviceId();
}
