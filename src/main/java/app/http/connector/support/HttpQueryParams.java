package app.http.connector.support;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

/**
 * Simple wrapper around HashMap to support the building of URL style parameters in a
 * "link" (not form) format. Values and keys are URL encoded when the URL is built.
 */
public class HttpQueryParams
{
    /**
     * Keys are unique and insertion order is not kept, so buildUrl emits parameters in hash order.
     */
    private HashMap<String, String> params = new HashMap<String, String>( 10 );

    /**
     * URL-encodes the given text as UTF-8.
     */
    private String encode( final String url ) throws UnsupportedEncodingException
    {
        String encoded;
        try
        {
            encoded = URLEncoder.encode( url, "UTF-8" );
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e( "HttpQueryParams", "UTF-8 not supported -- should not happen.  Using default encoding.", e );
            encoded = URLEncoder.encode( url,  "UTF-8" );
        }
        return encoded;
    }

    public void put( String key, String val )
    {
        // Null keys or values are dropped, so the map never holds nulls and merge only copies
        // non-null entries.
        if( key != null && val != null )
        {
            if( params.containsKey( key ) )
            {
                params.remove( key );
            }
            params.put( key, val );
        }
    }

    /**
     * Builds the query parts of URLs.
     * @param url base url
     * @return encoded url
     */
    public String buildUrl( String url ) throws UnsupportedEncodingException
    {
        StringBuffer strBuff = new StringBuffer( url );
        // "a?x=1" gets '&' and "a" gets '?'; with no parameters the result still ends in that
        // separator, e.g. "a?".
        strBuff.append( ( url.indexOf( '?' ) >= 0 ) ? '&' : '?' );
        int i = 0;
        Set<String> keys = params.keySet();
        for ( String key : keys )
        {
            if ( i > 0 )
                strBuff.append('&');
            // Keys and values are encoded, but the base URL is appended unchanged.
            strBuff.append( encode( key ) ).append('=').append( encode( this.get( key ) ) );
            ++i;
        }
        return strBuff.toString();
    }

    public String get( String key )
    {
        return params.get( key );
    }

    /**
     * This is the live key view; removing a key from it removes that parameter.
     */
    public Set<String> keySet()
    {
        return params.keySet();
    }

    public void merge( HttpQueryParams httpQueryParams )
    {
        // Entries from the argument replace values stored under the same keys here.
        this.params.putAll( httpQueryParams.params );
    }
}
