// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib.model; no artifact is
// served), called by mp.MpService: the service and items of one payment, from the bundle the
// payment screen starts the service with.
package mp.lib.model;

import android.content.Context;
import android.os.Bundle;

public class PaymentSession {
    private final Bundle service;

    public PaymentSession(Context context, Bundle service) {
        this.service = service;
    }

    public int getItemCount() {
        String[] items = service.getStringArray("items");
        return items != null ? items.length : service.getString("product_name") != null ? 1 : 0;
    }

    public int getPaymentType() {
        return service.getInt("type");
    }
}
