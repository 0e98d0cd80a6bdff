// Stand-in for the BlueVia SDK's PaymentSession (the SDK is not served): the request token of a
// started payment and the page where the user authorises it.
package lib.bluevia.sdk.core.oauth.model;

public class PaymentSession {
    private final String authorizationUrl;
    private final String token;
    private final String secret;

    public PaymentSession(String authorizationUrl, String token, String secret) {
        this.authorizationUrl = authorizationUrl;
        this.token = token;
        this.secret = secret;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
