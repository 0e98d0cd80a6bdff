// Stand-in for part of the Fortumo Android SDK (package mp; no artifact is served): the switch
// for payment status broadcasts, kept in the app's preferences with the permission they are sent
// under.
package mp;

import android.content.Context;

public final class MpUtils {
    public static final int MESSAGE_STATUS_BILLED = 2;
    public static final int MESSAGE_STATUS_FAILED = 3;

    private static final String PREFS = "mp.broadcast";

    private MpUtils() {
    }

    public static void enablePaymentBroadcast(Context context, String permission) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("permission", permission).apply();
    }

    public static boolean isPaymentBroadcastEnabled(Context context) {
        return broadcastPermission(context) != null;
    }

    public static String broadcastPermission(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("permission", null);
    }
}
