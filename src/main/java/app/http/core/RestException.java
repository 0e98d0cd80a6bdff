/*
 * Each message gets its code in brackets in front, so code -2 with "bad" gives "[-2] bad".
 */
package app.http.core;

public class RestException extends Exception
{
    public RestException( String message, int exceptionCode  )
    {
        super( "[" + exceptionCode + "] " + message );
    }

    public RestException( String message, Throwable throwable, int exceptionCode )
    {
        super("[" + exceptionCode + "] " + message, throwable );
    }
}
