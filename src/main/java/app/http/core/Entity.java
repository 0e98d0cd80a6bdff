package app.http.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a response body into an entity.
 */
public interface Entity
{
    Validatable parse( InputStream stream ) throws SerializationException, IOException;
}
