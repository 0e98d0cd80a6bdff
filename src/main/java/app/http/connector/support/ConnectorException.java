package app.http.connector.support;

import app.http.core.RestException;

import java.io.InputStream;

/**
 * Thrown to indicate a connector error; keeps the related stream.
 */
public class ConnectorException extends RestException
{
    private final InputStream stream;

    /**
     * The stream is kept as given, neither read nor closed here.
     */
    public ConnectorException( String s, int exceptionCode, InputStream stream )
    {
        super( s, exceptionCode );
        this.stream = stream;
    }

}
