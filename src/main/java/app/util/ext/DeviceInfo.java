/*
 * Static checks on the device's Build fields: an emulator test on the fingerprint, a Sony test on
 * four identifiers, and an e-mail address check.
 */
package app.util.ext;

import android.util.Patterns;

public class DeviceInfo {

    private static String
            manufacturer= android.os.Build.MANUFACTURER,
            brand = android.os.Build.BRAND,
            device = android.os.Build.DEVICE,
            fingerprint = android.os.Build.FINGERPRINT;

    public static boolean isEmulator() {
        // The device counts as an emulator when its build fingerprint contains "generic", compared
        // case-sensitively.
        return android.os.Build.FINGERPRINT.contains("generic");
    }

    public static boolean isSony() {
        // The static fields are reloaded from Build before each check. The compare is
        // case-insensitive, so "SONY" in any of the four values matches.
        device=android.os.Build.DEVICE;
        manufacturer= android.os.Build.MANUFACTURER;;
        brand = android.os.Build.BRAND;;
        fingerprint = android.os.Build.FINGERPRINT;
        return device.toLowerCase().contains("sony") || manufacturer.toLowerCase().contains("sony") || brand.toLowerCase().contains("sony") || fingerprint.toLowerCase().contains("sony");
    }


    /** Checks whether the given text is a valid e-mail address.
     * For the full semantic, see  android.util.Patterns.EMAIL_ADDRESS   */
    public static final boolean isValidEmail(CharSequence email){
        return ((email != null) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }
}
