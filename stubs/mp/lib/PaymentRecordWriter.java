// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib; no artifact is served),
// called by mp.MpService: stores a new payment request, not yet sent (status 0).
package mp.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class PaymentRecordWriter {
    private final Context context;
    private final SQLiteDatabase database;

    public PaymentRecordWriter(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    public void write(String requestId, String requestData, String serviceId) {
        ContentValues values = new ContentValues();
        values.put("request_id", requestId);
        values.put("service_id", serviceId);
        values.put("device_id", DeviceInfo.getDeviceId(context));
        values.put("data", requestData);
        values.put("status", 0);
        values.put("created", System.currentTimeMillis());
        database.insert("payments", null, values);
    }
}
