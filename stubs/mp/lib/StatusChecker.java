// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib; no artifact is served),
// called by mp.MpService and mp.StatusUpdateService: asks the billing status of a sent payment.
// No operator can bill from this host, so no payment is ever confirmed as billed: a pending
// payment (status 1) is found failed (status 3) and saved so.
package mp.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import mp.lib.model.Payment;

public class StatusChecker {
    private final SQLiteDatabase database;
    private boolean polling;

    public StatusChecker(Context context, SQLiteDatabase database) {
        this.database = database;
    }

    public void setPolling(boolean polling) {
        this.polling = polling;
    }

    public void check(Payment payment) {
        check(payment, null, false, 1, false);
    }

    public void check(Payment payment, String messageId, boolean save, int attempts, boolean notify) {
        if (payment.getStatus() != 1) return;
        MpLog.info("status of " + payment.describe(null) + (polling ? " (polling)" : "") + ": not billed");
        payment.setStatus(3);
        payment.save(database);
    }
}
