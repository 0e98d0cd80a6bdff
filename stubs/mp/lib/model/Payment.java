// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib.model; no artifact is
// served), called by mp.MpService and mp.StatusUpdateService: a payment as stored in the SDK's
// database (status 0 new, 1 pending, 2 billed, 3 failed); notifyStatus sends the app the payment
// status broadcast, when the app has enabled it.
package mp.lib.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import mp.MpUtils;
import mp.PaymentActivity;

/**
 * Reads one row of the payments table into a payment; query returns the matching rows ordered by
 * id, and find keeps the first or null. save writes back only the status, by id, and notifyStatus
 * sends the status broadcast under the stored permission only when one is set.
 */
public class Payment {
    private final long paymentId;
    private final String serviceId;
    private final String messageId;
    private final long createdTime;
    private int status;

    private Payment(Cursor row) {
        paymentId = row.getLong(row.getColumnIndexOrThrow("id"));
        serviceId = row.getString(row.getColumnIndexOrThrow("service_id"));
        messageId = row.getString(row.getColumnIndexOrThrow("message_id"));
        createdTime = row.getLong(row.getColumnIndexOrThrow("created"));
        status = row.getInt(row.getColumnIndexOrThrow("status"));
    }

    static ArrayList<Payment> query(SQLiteDatabase database, String where, String... args) {
        ArrayList<Payment> payments = new ArrayList<Payment>();
        try (Cursor rows = database.query("payments", null, where, args, null, null, "id")) {
            while (rows.moveToNext()) payments.add(new Payment(rows));
        }
        return payments;
    }

    public static Payment find(SQLiteDatabase database, String requestId, String serviceId, String deviceId) {
        ArrayList<Payment> found = query(database, "request_id = ? AND service_id = ? AND device_id = ?", requestId, serviceId, deviceId);
        return found.isEmpty() ? null : found.get(0);
    }

    public void save(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        database.update("payments", values, "id = ?", new String[] {String.valueOf(paymentId)});
    }

    public void notifyStatus(Context context) {
        if (!MpUtils.isPaymentBroadcastEnabled(context)) return;
        Intent intent = new Intent(PaymentActivity.ACTION_PAYMENT_STATUS_CHANGED).setPackage(context.getPackageName())
                .putExtra("billing_status", status).putExtra("service_id", serviceId).putExtra("message_id", messageId);
        context.sendBroadcast(intent, MpUtils.broadcastPermission(context));
    }

    public String describe(String prefix) {
        return (prefix == null ? "" : prefix) + "payment " + paymentId + " (service " + serviceId + ", status " + status + ")";
    }

    public long getPaymentId() {
        return paymentId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
