// Stand-in for the BlueVia SDK's OAuthToken (the SDK is not served): an OAuth token and its
// secret, as a token request answers them; oauth.OAuthSigner signs requests with it.
package lib.bluevia.sdk.core.oauth.model;

public class OAuthToken {
    private final String token;
    private final String tokenSecret;

    public OAuthToken(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
