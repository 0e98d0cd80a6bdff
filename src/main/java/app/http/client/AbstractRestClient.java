/*
 * Base for REST clients: the constructor stores a request signer, an entity factory and a
 * connector, and execute sends a request through the connector and parses the response stream into
 * an entity made by the factory. The response stream is closed in finally blocks, whether parsing
 * succeeds or throws. ApiMode lists the modes, and isRealMode separates the three non-mock modes
 * from the mock ones. close passes through to the connector.
 */
package app.http.client;

import android.content.Context;
import android.util.Log;

import app.http.connector.Connector;
import app.http.connector.support.ConnectorException;
import app.http.connector.support.signer.RequestSigner;
import app.http.core.RestException;
import app.http.core.Validatable;
import app.http.core.Entity;
import app.http.core.EntityFactory;
import app.http.core.SerializationException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Contains generic methods, as well as code for connecting to a remote endpoint, serializing, and
 * parsing outgoing or incoming request
 */
public abstract class AbstractRestClient
{
    /**
     * Handed to the connector on every execute call, together with the request.
     */
    protected final RequestSigner oauthParams;

    /**
     * Asked for a serializer and a response entity on each execute call.
     */
    protected final EntityFactory entityFactory;

    protected final Connector connector;

    protected final String apiKey;

    public enum ApiMode
    {
        LIVE, TEST, SANDBOX, MOCK_OK, MOCK_UNAUTHORIZED, MOCK_ERROR_IOEXCEPTION, MOCK_ERROR_HTTPEXCEPTION;
    }

    /**
     * True only for LIVE, TEST and SANDBOX, so any MOCK_ value, such as MOCK_OK, gives false.
     */
    protected static boolean isRealMode( ApiMode mode )
    {
        return mode == ApiMode.LIVE || mode == ApiMode.TEST || mode == ApiMode.SANDBOX;
    }

    protected AbstractRestClient( Context applicationContext, String apiKey, Connector realClient,
                                  RequestSigner oauthParams, EntityFactory parserFactory ) throws RestException
    {
        // apiKey is not checked, so it may be null, but the other three references must be
        // non-null or a RestException with code -2 is thrown.
        if( oauthParams == null || realClient == null || parserFactory == null )
            throw new RestException("ApiMode, Connector, OauthParams and ParserFactory should not be null", -2 );
        this.oauthParams = oauthParams;
        this.entityFactory = parserFactory;
        this.connector = realClient;
        this.apiKey = apiKey;
    }

    protected Validatable execute( String url, Validatable entity )
            throws ConnectorException, SerializationException, IOException
    {
        Log.d("AbstractRestClient", "Setting ImputStream");

        // The connector gets the URL, the entity, a serializer and the signer, and the stream it
        // returns may be null, which the null checks before close allow for.
        InputStream iStream  = connector.openStream( url, entity, entityFactory.createSerializer(), oauthParams );
        try
        {
            // If the factory gives no entity, parseEntity returns null and so does this method,
            // with the stream still closed in the finally below.
            return parseEntity( entityFactory.createEntity(), iStream);
        }
        finally
        {
            // Always close the stream
            if ( iStream != null )
                iStream.close();
        }
    }

    /**
     * Parses the response stream with the given entity; returns null when no entity is given.
     * The stream is closed afterwards.
     */
    private Validatable parseEntity( Entity entity, InputStream iStream )
            throws SerializationException, IOException
    {
        Log.d("AbstractRestClient", "Start parseEntity");

        // A null entity means the response body is never read; the caller's finally block still
        // closes the stream.
        if (entity == null)
        {

            return null;
        }

        try
        {


            return entity.parse(iStream);
        }
        finally
        {
            // Always close the stream
            if (iStream != null)
                iStream.close();
        }
    }

    public void close()
    {

        // Only the connector is closed; the signer and the factory are left as they are.
        connector.close();
    }
}
