// Stand-in for the BlueVia SDK's payment client (Telefonica's operator billing; the SDK is not
// served and its servers are gone). No operator can bill from this host: startPayment is refused
// as the payment API refuses an application it does not know, so no session, token or order is
// ever given and nothing is paid.
package lib.bluevia.sdk.core.payment.client;

import android.content.Context;

import app.http.client.AbstractRestClient.ApiMode;
import app.http.core.RestException;

import lib.bluevia.sdk.core.oauth.model.OAuthToken;
import lib.bluevia.sdk.core.oauth.model.PaymentSession;
import lib.bluevia.sdk.core.payment.model.PaymentOrder;
import lib.bluevia.sdk.core.payment.model.PaymentRequest;
import lib.bluevia.sdk.core.payment.model.PaymentStatusResponse;

public class PaymentClient {
    private final ApiMode mode;
    private final String consumerKey;
    private boolean closed;

    public PaymentClient(Context context, ApiMode mode, String consumerKey, String consumerSecret) throws RestException {
        if (consumerKey == null || consumerSecret == null)
            throw new RestException("Consumer key and consumer secret cannot be null", -2);
        this.mode = mode;
        this.consumerKey = consumerKey;
    }

    private void refuse() throws RestException {
        if (closed) throw new RestException("client closed", -1);
        throw new RestException("BlueVia (" + mode + "): payments refused for consumer '" + consumerKey
                + "': no operator billing on this host", 401);
    }

    public PaymentSession startPayment(int amountCents, String currency, PaymentRequest request) throws RestException {
        refuse();
        return null;
    }

    public OAuthToken requestToken(String requestToken, String requestTokenSecret, String verifier) throws RestException {
        refuse();
        return null;
    }

    public PaymentOrder initOrder(int amountCents, String currency) throws RestException {
        refuse();
        return null;
    }

    public PaymentStatusResponse pollStatus(String orderId) throws RestException {
        refuse();
        return null;
    }

    public void close() {
        closed = true;
    }
}
