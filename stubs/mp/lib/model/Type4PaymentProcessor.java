// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib.model; no artifact is
// served), called by mp.MpService: the processor for payment type 4.
package mp.lib.model;

public class Type4PaymentProcessor extends PaymentProcessor {

    public void cancel() {
        stop();
    }
}
