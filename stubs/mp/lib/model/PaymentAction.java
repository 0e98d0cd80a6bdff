// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib.model; no artifact is
// served), called by mp.MpService: a step of a payment that runs on its own thread.
package mp.lib.model;

import java.util.Map;

import mp.lib.PaymentException;

public interface PaymentAction {
    void execute(PaymentSession session, Payment payment, Map params, PaymentProcessor.Listener listener) throws PaymentException;
}
