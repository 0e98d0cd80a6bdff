package app.http.core;

import java.io.OutputStream;

/**
 * Writes an outgoing entity as a request body of its content type.
 */
public interface EntitySerializer
{
    ContentType getContentType();

    void serialize( Validatable entity, OutputStream outputStream ) throws SerializationException;
}
