// Stand-in for part of the Fortumo Android SDK: the activity apps extend to make a carrier (SMS)
// payment. No operator can bill from this host, so makePayment ends every payment as failed (not
// billed): it sends the payment status broadcast, when broadcasts are enabled, with
// billing_status MESSAGE_STATUS_FAILED.
package mp;

import android.app.Activity;
import android.content.Intent;

public class PaymentActivity extends Activity {
    public static final String ACTION_PAYMENT_STATUS_CHANGED = "mp.info.PAYMENT_STATUS_CHANGED";

    protected final void makePayment(PaymentRequest request) {
        String permission = MpUtils.broadcastPermission(this);
        if (permission == null) return;
        Intent status = new Intent(ACTION_PAYMENT_STATUS_CHANGED);
        status.setPackage(getPackageName());
        status.putExtra("billing_status", MpUtils.MESSAGE_STATUS_FAILED);
        status.putExtra("service_id", request.serviceId);
        status.putExtra("product_name", request.productName);
        sendBroadcast(status, permission);
    }
}
