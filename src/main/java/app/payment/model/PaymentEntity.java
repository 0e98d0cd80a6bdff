package app.payment.model;

import app.http.core.Validatable;

/**
 * A payment request: the service it is for and what it asks. FormEntitySerializer writes it as a
 * form; it is valid when every field that the form always sends is there.
 */
public class PaymentEntity implements Validatable {

    private final ServiceInfo serviceInfo;
    private final PaymentInfo paymentInfo;

    public PaymentEntity(ServiceInfo serviceInfo, PaymentInfo paymentInfo) {
        this.serviceInfo = serviceInfo;
        this.paymentInfo = paymentInfo;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    @Override
    public boolean isValid() {
        return serviceInfo != null && serviceInfo.getServiceId() != null && serviceInfo.getName() != null
                && paymentInfo != null && paymentInfo.getCurrency() != null;
    }
}
