// Stand-in for the BlueVia SDK's PaymentStatusResponse (the SDK is not served): an order's status.
package lib.bluevia.sdk.core.payment.model;

public class PaymentStatusResponse {
    public enum Status {
        PENDING, SUCCESS, FAILURE
    }

    private final Status status;
    private final String pin;

    public PaymentStatusResponse(Status status, String pin) {
        this.status = status;
        this.pin = pin;
    }

    public Status getStatus() {
        return status;
    }

    public String getPin() {
        return pin;
    }
}
