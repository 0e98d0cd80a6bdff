/*
 * Contract for the transport behind AbstractRestClient: openStream takes the URL, the request
 * entity, a serializer and a signer and returns the response stream, which the caller closes,
 * while close shuts the connector down.
 */
package app.http.connector;

import app.http.connector.support.ConnectorException;
import app.http.connector.support.signer.RequestSigner;
import app.http.core.Validatable;
import app.http.core.EntitySerializer;
import app.http.core.SerializationException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a response stream for a request.
 */
public interface Connector
{

    InputStream openStream(String url, Validatable requestEntity, EntitySerializer entitySerializer, RequestSigner oauthParams ) throws ConnectorException, SerializationException, IOException;



    void close();

}
