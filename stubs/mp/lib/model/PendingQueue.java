// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib.model; no artifact is
// served), called by mp.MpService and mp.StatusUpdateService: the stored payments still pending
// (status 1).
package mp.lib.model;

import android.content.Context;

import java.util.ArrayList;

import mp.lib.DatabaseHelper;

public class PendingQueue {
    private final Context context;
    private ArrayList<Payment> payments = new ArrayList<Payment>();

    public PendingQueue(Context context) {
        this.context = context.getApplicationContext();
        reload();
    }

    public void reload() {
        payments = Payment.query(DatabaseHelper.getInstance(context).open(), "status = 1");
    }

    public int size() {
        return payments.size();
    }

    public Payment[] getPayments() {
        return payments.toArray(new Payment[0]);
    }
}
