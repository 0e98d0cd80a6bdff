// Stand-in for the BlueVia SDK's PaymentRequest (the SDK is not served): the product a payment is for.
package lib.bluevia.sdk.core.payment.model;

public class PaymentRequest {
    private final String serviceId;
    private final String serviceName;

    public PaymentRequest(String serviceId, String serviceName) {
        this.serviceId = serviceId;
        this.serviceName = serviceName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }
}
