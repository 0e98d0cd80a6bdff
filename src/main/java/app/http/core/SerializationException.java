package app.http.core;

/**
 * An entity could not be written or read.
 */
public class SerializationException extends Exception
{
    public SerializationException( String message )
    {
        super( message );
    }
}
