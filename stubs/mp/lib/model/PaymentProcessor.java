// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib.model; no artifact is
// served), called by mp.MpService: sends a payment (a premium SMS) and reports its outcome to its
// listener. No operator can bill from this host (no radio): a sent payment fails at once (status 3)
// and is reported processed, unpaid.
package mp.lib.model;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mp.lib.DatabaseHelper;
import mp.lib.InputRequest;
import mp.lib.PaymentException;

public abstract class PaymentProcessor {
    public interface Listener {
        void onPaymentError(PaymentException error);

        void onInputRequest(InputRequest request);

        void onAction(PaymentAction action, Payment payment, int newState);

        void onPaymentProcessed(Payment payment);
    }

    private DatabaseHelper database;
    private PaymentSession session;
    private Listener listener;
    private InputResponse response;
    private final Map<String, String> params = new HashMap<String, String>();
    private boolean stopped;

    public void init(Context context, DatabaseHelper database) {
        this.database = database;
    }

    public void setSession(PaymentSession session) {
        this.session = session;
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void setParam(String name, String value) {
        params.put(name, value);
    }

    public synchronized void setResponse(InputResponse response) {
        this.response = response;
    }

    public synchronized void stop() {
        stopped = true;
    }

    public void send(Payment payment, Map extra) {
        Listener l;
        synchronized (this) {
            if (stopped) return;
            l = listener;
        }
        payment.setStatus(3);
        payment.save(database.open());
        if (l != null) l.onPaymentProcessed(payment);
    }
}
