// Stand-in for part of the Fortumo Android SDK (package mp; no artifact is served), called by
// mp.StatusUpdateService: the SDK's usage analytics, kept in the Android log (nothing leaves the
// machine).
package mp;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mp.lib.MpLog;
import mp.lib.model.Payment;

final class Analytics {
    private Analytics() {
    }

    static void startSession(Context context) {
        MpLog.info("analytics: session started");
    }

    static void setProperty(String name, String value) {
        MpLog.info("analytics: " + name + " = " + value);
    }

    static void logEvent(String event, Map params) {
        MpLog.info("analytics: " + event + " " + params);
    }

    static void endSession(Context context) {
        MpLog.info("analytics: session ended");
    }

    static Map purchaseParams(Payment payment, Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("service id", payment.getServiceId());
        params.put("message id", payment.getMessageId());
        return params;
    }
}
