// Stand-in for part of the Fortumo Android SDK: a payment request, made with its builder.
package mp;

/**
 * Copies the fields of a builder whose setters return the builder for chaining; build checks
 * nothing, so unset fields stay null and type 0.
 */
public final class PaymentRequest {
    final String serviceId;
    final String appSecret;
    final String displayString;
    final String productName;
    final int type;

    private PaymentRequest(PaymentRequestBuilder builder) {
        serviceId = builder.serviceId;
        appSecret = builder.appSecret;
        displayString = builder.displayString;
        productName = builder.productName;
        type = builder.type;
    }

    public static final class PaymentRequestBuilder {
        private String serviceId;
        private String appSecret;
        private String displayString;
        private String productName;
        private int type;

        public PaymentRequestBuilder setService(String serviceId, String appSecret) {
            this.serviceId = serviceId;
            this.appSecret = appSecret;
            return this;
        }

        public PaymentRequestBuilder setDisplayString(String displayString) {
            this.displayString = displayString;
            return this;
        }

        public PaymentRequestBuilder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public PaymentRequestBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public PaymentRequest build() {
            return new PaymentRequest(this);
        }
    }
}
