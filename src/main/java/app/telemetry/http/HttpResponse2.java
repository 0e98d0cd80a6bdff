/*
 * Captures an HTTP response from an open connection all at once. The constructor reads the status
 * code, works out the charset from the Content-Type header, and reads the body from either the
 * error stream or the input stream. Headers are stored for later lookup. The getters only return
 * these stored values, so the connection can be closed right after construction.
 */
package app.telemetry.http;

import android.text.TextUtils;

import app.telemetry.Logger;
import app.log.tags.LogTagNames;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class HttpResponse2 {
    private int statusCode;
    private String body = null;
    private String charset = null;
    private Map<String, List<String>> headers = null;

    HttpResponse2(HttpURLConnection connection) throws IOException {
        //get status code and other informations
        statusCode = connection.getResponseCode();
        Logger.debug(LogTagNames.HTTP_RESPONSE_TAG, "Connection is set. Http Response code is %s", String.valueOf(statusCode));
        //get charset
        String contentType = connection.getHeaderField("Content-Type");
        Logger.debug(LogTagNames.HTTP_RESPONSE_TAG, "Server returned Content-Type: %s", contentType);
        // For example, "application/json; charset=UTF-8" loses its spaces, is split into
        // "application/json" and "charset=UTF-8", and gives charset "UTF-8". An empty header or
        // exactly "text/plain" goes straight to utf-8.
        if (!TextUtils.isEmpty(contentType) && !contentType.equals("text/plain")) {
            String[] values = contentType.replace(" ", "").split(";");
            for (String value : values) {
                String[] pair = value.split("=");
                if (pair[0].equalsIgnoreCase("charset")) {
                    charset = pair[1].trim();
                    break;
                }
            }
        } else charset = "utf-8";
        // Covers a Content-Type with no charset parameter, so after this check charset always has
        // a value.
        if (charset == null || charset.trim().length() < 1) {
            charset = "utf-8";
        }
        //client errors are read from the error stream
        if (statusCode >= 400 && statusCode < 500 ) {
            // Only 4xx statuses read from the error stream. All other statuses, including 5xx, go
            // through getInputStream below.
            body = readStream(connection.getErrorStream());
            headers = connection.getHeaderFields();
            Logger.debug(LogTagNames.HTTP_RESPONSE_TAG, "Line 60 - responseCode variable value is %s", String.valueOf(statusCode));
        } else {
            if (charset != null) {
                body = readStream(connection.getInputStream());
                headers = connection.getHeaderFields();
            } else {
                Logger.debug(LogTagNames.HTTP_RESPONSE_TAG, "This line should never be executed since charset " +
                        "value will never be null check HttpResponse file for other errors");
            }
        }
    }

    /**
     * readLine drops line terminators, so a body of "a\nb" is stored as "ab". The reader and the
     * stream under it are closed even if reading fails.
     */
    private String readStream(InputStream inputStream) throws IOException {
        StringBuilder sbBody = new StringBuilder();
        BufferedReader chunkReader = null;
        try {
            if (charset != null) {
                chunkReader = new BufferedReader(new InputStreamReader(inputStream, charset));
            } else {
                chunkReader = new BufferedReader(new InputStreamReader(inputStream));
            }
            String chunk = null;
            while ((chunk = chunkReader.readLine()) != null) {
                sbBody.append(chunk);
            }
        }finally {
            if (chunkReader != null) {
                try {
                    chunkReader.close();
                } catch (IOException e) {}
            }
        }
        return sbBody.toString();
    }

    public List<String> getHeaderValues(String name) {
        // Returns null, not an empty list, when the header is absent or no headers were stored.
        if( headers != null && headers.containsKey(name) ) {
            return headers.get(name);
        }
        return null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
