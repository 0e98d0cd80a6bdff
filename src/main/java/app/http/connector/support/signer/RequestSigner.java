package app.http.connector.support.signer;

import org.apache.http.HttpRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Signs a request before the connector sends it with the client.
 */
public interface RequestSigner
{
    void sign( DefaultHttpClient client, HttpRequest request );
}
