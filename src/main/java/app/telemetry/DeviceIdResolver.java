/*
 * Picks a device identifier from the hardware, with a persisted random id as the fallback. resolve
 * tries the hardware path only on a non-emulator. That path reads the ANDROID_ID setting and, if
 * it fails the validity rules, the "ro.serialno" system property through reflection. If the result
 * is still invalid, an id is read from default shared preferences, or created and stored there.
 * Generated ids are marked synthesized, so callers can tell them apart from hardware ids.
 */
package app.telemetry;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.log.tags.LogTagNames;
import app.util.ext.DeviceInfo;

import java.lang.reflect.Method;
import java.util.Random;

public class DeviceIdResolver {

    private static DeviceId readHardwareId(Context context) {
        Logger.warning(LogTagNames.DEVICE_ID_TAG, "Running on real device");
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Marked as not synthesized even when the value is null or rejected. The isInvalid check
        // below decides whether it is usable.
        DeviceId deviceId = new DeviceId(androidId, false);
        if (deviceId.isInvalid()) {
            Logger.warning(LogTagNames.DEVICE_ID_TAG, "Could not detect ANDROID_ID! Trying something else...");
            try {
                // android.os.SystemProperties is reached by reflection. Any failure is only
                // logged, and the invalid ANDROID_ID result is returned instead.
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method get = systemPropertiesClass.getMethod("get", String.class);

                String serialNo = (String) get.invoke(systemPropertiesClass, "ro.serialno");
                deviceId = new DeviceId(serialNo, false);
            } catch (Exception e) {
                Logger.error(LogTagNames.DEVICE_ID_TAG, "Exception while trying to get device id using reflection with stacktrace");
            }
        }
        return deviceId;
    }

    private static DeviceId getOrCreateGeneratedId(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceId = pref.getString("GENERATED_DEVICE_ID_KEY", "");
        if (TextUtils.isEmpty(deviceId)) {
            Random rnd = new Random();
            // Joins four random ints in hex. Each part is 1 to 8 hex digits without padding, so
            // the id is 4 to 32 characters long. For example, 0x1a, 0xff00, 0x3 and 0x7 give
            // "1aff0037".
            deviceId = Integer.toHexString(rnd.nextInt()) + Integer.toHexString(rnd.nextInt()) + Integer
                    .toHexString(rnd.nextInt()) + Integer.toHexString(rnd.nextInt());
            Logger.warning(LogTagNames.DEVICE_ID_TAG,
                    "No generated ID found, created the following device id: " + deviceId);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("GENERATED_DEVICE_ID_KEY", deviceId);
            // commit writes synchronously, so the id is stored before it is returned. Later
            // resolves then reuse it.
            editor.commit();
        }
        // Flagged as synthesized whether it was just created or read back from preferences.
        return new DeviceId(deviceId, true);
    }

    public static DeviceId resolve(Context context) {
        // EMPTY is invalid, so on an emulator the code always falls through to the generated id.
        DeviceId deviceId = DeviceId.EMPTY;
        if (!DeviceInfo.isEmulator()) {
            Logger.info(LogTagNames.DEVICE_ID_TAG, "Running on PHYSICAL DEVICE");
            deviceId = readHardwareId(context);
        } else {
            Logger.warning(LogTagNames.DEVICE_ID_TAG, "Running on EMULATOR");
        }
        boolean isInvalidId = deviceId.isInvalid();
        if (isInvalidId) {
            deviceId = getOrCreateGeneratedId(context);
        }
        Logger.debug(LogTagNames.DEVICE_ID_TAG, "Resolved deviceID" + deviceId);
        return deviceId;
    }

    public static class DeviceId {

        /**
         * Has an empty value, so isInvalid is true for it.
         */
        static final DeviceId EMPTY = new DeviceId("", true);
        public final String value;
        final boolean synthesized;

        DeviceId(String value, boolean isGenerated) {
            this.value = value;
            this.synthesized = isGenerated;
        }

        /**
         * Rejects empty or null values, values shorter than 4 characters after trimming, values
         * containing the digit run shown and values starting with "0000". The charAt checks run
         * only after the trimmed length is at least 4, so they cannot go out of range.
         */
        public boolean isInvalid() {
            return TextUtils.isEmpty(value) || value.trim().length() < 4 || value.contains("012345678912345") ||
                    (value.charAt(0) == '0' && value.charAt(1) == '0' && value.charAt(2) == '0' && value.charAt(3) == '0');
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof DeviceId)) {
                return false;
            }

            DeviceId deviceId = (DeviceId) o;

            // Equality and hashCode use only value, so a synthesized id and a hardware id with the
            // same text are equal.
            return value.equals(deviceId.value);

        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "[isSynthesized: " + synthesized + "; value: " + value + "]";
        }
    }
}
