// Stand-in for part of the Fortumo Android SDK's internals (package mp.lib.model; no artifact is
// served), called by mp.MpService: the processor for any other payment type.
package mp.lib.model;

public class DefaultPaymentProcessor extends PaymentProcessor {
}
