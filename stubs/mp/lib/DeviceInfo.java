// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib; no artifact is served),
// called by mp.MpService: the device's operator (from the telephony service; empty with no SIM)
// and its id.
package mp.lib;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static OperatorInfo getOperatorInfo(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getNetworkOperator();
        if (operator == null || operator.length() < 5) return new OperatorInfo("", "");
        return new OperatorInfo(operator.substring(0, 3), operator.substring(3));
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
