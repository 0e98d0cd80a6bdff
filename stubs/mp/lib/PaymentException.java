// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib; no artifact is served),
// called by mp.MpService: a payment that could not be made.
package mp.lib;

public class PaymentException extends Exception {
    public PaymentException(String message) {
        super(message);
    }
}
