// Stand-in for the BlueVia SDK's PaymentOrder (the SDK is not served): an order, its status and the
// PIN the operator may ask for.
package lib.bluevia.sdk.core.payment.model;

public class PaymentOrder {
    private final String orderId;
    private PaymentStatusResponse.Status status = PaymentStatusResponse.Status.PENDING;
    private String pin;

    public PaymentOrder(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public PaymentStatusResponse.Status getStatus() {
        return status;
    }

    public void setStatus(PaymentStatusResponse.Status status) {
        this.status = status;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public boolean isPinRequired() {
        return pin != null;
    }
}
