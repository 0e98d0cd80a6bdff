/*
 * Builds and sends one HTTP request with HttpURLConnection. Parameters are collected in a map and
 * turned into a query string on the URL. The method enum picks the verb and whether the media type
 * goes in Accept or Content-Type. execute reads the whole response into an HttpResponse2 before
 * disconnecting. Any failure, including undeclared checked exceptions, is rethrown unchanged
 * through sneakyThrow.
 */
package app.telemetry.http;

import app.telemetry.Logger;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRequest2 {
    /**
     * Read only by the two-argument constructor, so changing it affects requests built afterwards.
     */
    public static String defaultEncoding = "UTF-8";
    /**
     * Static, so the tag set through setLogTag on any instance applies to all requests.
     */
    private static String logTag = "a"; // A default log tag which can be set individually by using setLogTag(tag) method
    private String url;
    private HttpMethod method;
    private Map<String, String> parameters;
    private Map<String, String> headers;
    private String encoding;
    private String contentType;
    private String userAgent;
    private boolean encodeParams;

    public HttpRequest2(String url, HttpMethod method) {
        this(url, method, defaultEncoding, true);
    }

    public HttpRequest2(String url, HttpMethod method, String encoding, boolean encodeParams) {
        this.url = url;
        this.method = method;
        this.encoding = encoding;
        // A HashMap, so the order of parameters in the query string is not fixed.
        this.parameters = new HashMap<String, String>();
        headers = new HashMap<String, String>();
        this.encodeParams = encodeParams;
    }


    public HttpRequest2 addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public HttpResponse2 execute() throws UnsupportedEncodingException, MalformedURLException, ProtocolException {
        try {
            StringBuilder urlBuilder = new StringBuilder(url);

            if (!parameters.isEmpty()) {
                urlBuilder.append("?");
                // Builds key=value pairs joined by "&". For example, {q: "a b"} with encoding on
                // gives "?q=a+b". Keys are never encoded.
                Iterator<String> parameterIterator = parameters.keySet().iterator();
                while (parameterIterator.hasNext()) {
                    String key = parameterIterator.next();
                    String value = parameters.get(key);
                    if (value != null) {
                        boolean isEncodable = this.encodeParams;
                        urlBuilder.append(key).append("=");
                        if (isEncodable) {
                            // URLEncoder uses form encoding, which turns spaces into '+' and other
                            // reserved characters into %XX in the chosen charset.
                            urlBuilder.append(URLEncoder.encode(value, encoding));
                        } else {
                            urlBuilder.append(value);
                        }
                    }
                    if (parameterIterator.hasNext()) {
                        urlBuilder.append("&");
                    }
                }
            }

            String completeUrl = urlBuilder.toString();
            // The URL is already formatted and no args follow, so any % escapes in it are not
            // formatted a second time by Logger.
            Logger.debug(HttpRequest2.logTag, String.format("Send HTTP Request: %s", completeUrl));

            URL url_object = new URL(completeUrl);
            HttpURLConnection connection = null;
            connection = (HttpURLConnection) url_object.openConnection();
            connection.setRequestMethod(method.getVerb());
            String headerName = method.getHeaderName();
            // For GET this sets Accept, and for POST or PUT it sets Content-Type. Without an
            // explicit content type it is "application/xml".
            if (contentType != null && contentType.length() > 0)
                connection.setRequestProperty(headerName, this.contentType);
            else
                connection.setRequestProperty(headerName, "application/xml");
            if (userAgent != null && userAgent.length() > 0)
                connection.setRequestProperty("User-Agent", this.userAgent);

            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, headers.get(key));
            }
            HttpResponse2 response;
            try {
                // HttpResponse2 reads the status, headers and full body here, so disconnecting in
                // the finally block loses nothing that has already been read.
                response = new HttpResponse2(connection);
            } finally {
                connection.disconnect();
            }

            return response;
        } catch (Throwable thrown) {
            // Passes IOException and any other throwable straight to the caller, even though
            // execute does not declare them.
            throw sneakyThrow(thrown);
        }
    }


    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Sets the static tag that every HttpRequest2 uses, not just this instance.
     */
    public void setLogTag(String logTag) {
        HttpRequest2.logTag = logTag;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    // Rethrows any throwable, including undeclared checked exceptions such as IOException
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, and the cast is erased at runtime.
        // The original throwable therefore propagates as is, and the method never returns.
        throw (T) thrown;
    }

    public enum HttpMethod {
        GET("GET",
                "Accept"),
        POST("POST", "Content-Type"),
        PUT("PUT", "Content-Type");
        private String verb;
        private String headerName;

        HttpMethod(String verb, String headerName) {
            this.verb = verb;
            this.headerName = headerName;
        }

        public String getVerb() {
            return verb;
        }

        public String getHeaderName() {
            return headerName;
        }
    }
}
