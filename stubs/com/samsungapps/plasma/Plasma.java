// Stand-in for Samsung Apps' in-app purchase SDK "Plasma" (com.samsungapps.plasma; no artifact
// is served). No Samsung Apps client is on this host: every purchase request ends at once (on the
// main thread) with a failure status and no purchased item, so nothing is ever bought.
package com.samsungapps.plasma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Plasma {
    public static final int STATUS_CODE_SUCCESS = 0;
    public static final int STATUS_CODE_SERVICE_UNAVAILABLE = 1;

    private final String itemGroupId;
    private PlasmaListener listener;
    private int developerFlag;

    public Plasma(String itemGroupId, Activity activity) {
        this.itemGroupId = itemGroupId;
    }

    public void setPlasmaListener(PlasmaListener listener) {
        this.listener = listener;
    }

    public void setDeveloperFlag(int developerFlag) {
        this.developerFlag = developerFlag;
    }

    public boolean requestPurchaseItem(final int transactionId, String itemId) {
        final PlasmaListener l = listener;
        if (l == null) return false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onPurchaseItemFinished(transactionId, STATUS_CODE_SERVICE_UNAVAILABLE, null);
            }
        });
        return true;
    }
}
