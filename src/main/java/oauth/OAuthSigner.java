/*
 * Signs Apache HttpClient requests with OAuth 1.0 HMAC-SHA1 and attaches the result as an
 * Authorization header. signRequest gathers parameters into one HttpQueryParams in a fixed order:
 * the query string, a form-encoded POST body, then the caller's extra parameters, the token and
 * the generated oauth_* values. That collection feeds both the signature base string and the
 * header. Because of this, the header carries the same timestamp and nonce that were signed. The
 * consumer credentials are fixed at construction, while applyToken and setAdditionalParameters
 * replace the token pair and extra parameters between calls.
 */
package oauth;

import android.util.Base64;
import android.util.Log;

import app.http.connector.support.HttpQueryParams;
import app.http.connector.support.signer.RequestSigner;
import app.http.core.RestException;
import lib.bluevia.sdk.core.oauth.model.OAuthToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.RequestLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class OAuthSigner implements RequestSigner {

    /**
     * The consumer key is signed and sent in the header; the secret only forms the first half of
     * the HMAC key.
     */
    private String    consumerKey;
	private String    consumerSecret;
	/**
	 * Set together by applyToken; when both are null, the HMAC key ends in a bare "&" and no
	 * oauth_token is added.
	 */
	private String    token;
	private String    tokenSecret;

	/**
	 * Optional extra parameters that are signed and also appended to the header unless the header
	 * already has that name; null means none.
	 */
	private HttpQueryParams additionalParameters;
	
	/**
	 * Creates a signer with no token, for requests made before any request or access token exists.
	 */
	public OAuthSigner(String consumerKey, String consumerSecret) throws RestException {
		this(consumerKey, consumerSecret, null);
	}
	
	/**
	 * Rejects a null key or secret with code -2 before any state is set; a null token is allowed
	 * and clears the token pair.
	 */
	public OAuthSigner(String consumerKey, String consumerSecret, OAuthToken token) throws RestException{
		if (consumerKey == null || consumerSecret == null){
			throw new RestException("Consumer key and consumer secret cannot be null", -2);
		}
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		
		applyToken(token);
	}

	/**
	 * Joins the encoded first part, "&" and the encoded second part; a null second part leaves
	 * only the trailing "&". For example, consumer secret "abc" with no token gives "abc&". On an
	 * encoding failure the method returns "".
	 */
	private String percentEncodePair(String key, String value) {
		String encoded;
        
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(OAuthSigner.percentEncode(key));
            builder.append("&");
            if (null != value) {
                builder.append(OAuthSigner.percentEncode(value));
            }
            encoded = builder.toString();
            
        } catch (UnsupportedEncodingException e) {
            encoded = "";
            Log.e("OauthInfo", e.getLocalizedMessage());
        }
        
        return encoded;
	}
	
	/**
	 * Returns the Base64 HMAC-SHA1 of the base string without line breaks; on a crypto or encoding
	 * error it logs and returns "", which signRequest still writes into the header.
	 */
	private String computeSignature(HttpRequest request, HttpQueryParams params) {
		
		String signature = "";
		
		String keyStr;
		try {
			keyStr = percentEncodePair(consumerSecret, tokenSecret);
			SecretKeySpec keySpec = new SecretKeySpec(keyStr.getBytes("UTF-8"), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(keySpec);
			
			// getSignatureBaseString returns "" on its own encoding failure, and the MAC is then
			// taken over empty input.
			byte[] text = getSignatureBaseString( request, params).getBytes("UTF-8");
			byte[] result = mac.doFinal( text );
			signature = new String(Base64.encode(result, Base64.NO_WRAP)).trim();
			Log.d("OauthInfo", signature);
		} catch(GeneralSecurityException eSecurity){
			Log.e("OauthInfo",eSecurity.getMessage());
		} catch(UnsupportedEncodingException eURI){
			Log.e("OauthInfo",eURI.getMessage());
		}
		return signature;
	}

	//
	// construct the signature base string by concatenating the HTTP method,
    // the document base URL, and the normalized parameter string, with each
    // element being encoded and joined by the "&" character
	//
	private String getSignatureBaseString(HttpRequest request, HttpQueryParams params) {
		try {
			
			RequestLine requestLine = request.getRequestLine();
			
	        StringBuilder path = new StringBuilder();
	        // The method is upper-cased, so a request line with "post" signs the same as "POST".
	        path.append(requestLine.getMethod().toUpperCase());
	        path.append("&");
	        String uri = request.getRequestLine().getUri();
	        // The query is cut off here because its parameters already reached params through
	        // collectQueryParameters; for "/p?a=1" only "/p" is encoded, giving "%2Fp".
	        final int queryPos = uri.indexOf('?');
	        path.append(queryPos >= 0
	                ? percentEncode(uri.substring(0, queryPos))
	                : percentEncode(uri));
	        
	        path.append("&");
	        // The already encoded pairs are encoded a second time, so "a=1&b=2" becomes
	        // "a%3D1%26b%3D2".
	        String parameterString = normalizedParameterString(params);
	        path.append(percentEncode(parameterString));
	        
	        return path.toString();
	        
		} catch (UnsupportedEncodingException e) {
			Log.e("OauthInfo", e.getMessage());
		}
		return "";
	}

	/**
	 * Adds the decoded query-string parameters of the request URI; a URI without "?" adds nothing.
	 */
	private void collectQueryParameters(HttpRequest request, HttpQueryParams parameters) {
        String uri = request.getRequestLine().getUri();
        final int queryPos = uri.indexOf('?');
        if (queryPos < 0) {
            return;
        }
        String queryString = uri.substring(queryPos + 1);
        parameters.merge(decodeParameterString(queryString));
    }

    /**
     * Reads with the platform default charset and joins lines without separators before decoding
     * them as one form string.
     */
    public static HttpQueryParams readFormParameters(InputStream in) throws IOException {
        BufferedReader formReader = new BufferedReader(new InputStreamReader(in));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = formReader.readLine()) != null) {
            builder.append(line);
        }

        return decodeParameterString(builder.toString());
    }

    /**
     * Splits on "&" and URL-decodes each side of the first "=". For example, "a=1&b&c=x%3Dy" gives
     * a mapped to "1", b to null and c to "x=y". Null or empty input gives an empty collection.
     */
    public static HttpQueryParams decodeParameterString(String formParameters) {
        HttpQueryParams params = new HttpQueryParams();
        if (formParameters == null || formParameters.length() == 0) {
            return params;
        }

        for (String parameter : formParameters.split("\\&")) {
            final int eq = parameter.indexOf('=');
            String name;
            String value;
            // A name without "=" keeps a null value, which normalizedParameterString later signs
            // as an empty value.
            if (eq < 0) {
                name = urlDecode(parameter);
                value = null;
            } else {
                name = urlDecode(parameter.substring(0, eq));
                value = urlDecode(parameter.substring(eq + 1));
            }
            params.put(name, value);
        }

        return params;
    }

    //
    // Return a string that contains the parameters that must be signed.
    //
    private String normalizedParameterString(HttpQueryParams parameters) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        String[] keys = new String[parameters.keySet().size()];
        String[] sortedKeys =  parameters.keySet().toArray(keys);
        // Keys sort by String natural order, so upper case comes before lower case ("Z" before
        // "a"). Both keys and values are percent-encoded.
        Arrays.sort(sortedKeys);
        for (int i = 0; i < sortedKeys.length; i++) {
        	String key = sortedKeys[i];
        	// The signature itself and realm stay out of the signed string even when a caller
        	// supplies them as parameters.
        	if ( (!"oauth_signature".equals(key)) &&  (!"realm".equals(key)) ){
	        	if (i > 0) {
	                sb.append("&");
	            }
	            // Both sides are encoded before joining, so key "a b" with value "x" appears as
	            // "a%20b=x".
	            sb.append(percentEncode(key)).append("=").append(percentEncode(parameters.get(key) == null ? "" : parameters.get(key)));
        	}
        }
        return sb.toString();
    }
    
    /**
     * Used for both the signed parameter and the header; it must match the Mac algorithm used in
     * computeSignature.
     */
    public static String getSignatureMethod() {
        return "HMAC-SHA1";
    }

    /*
     * @param value the String to decode
     * @return the decoded String
     */
    public static String urlDecode(String value) {
        try {
            // A null value decodes to "", and URLDecoder also turns "+" into a space.
            return value == null ? "" : URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Encodes every character outside A-Z, a-z, 0-9 and "-._~". For example, a space becomes "%20"
     * rather than "+", and "é" becomes "%C3%A9".
     */
    public static String percentEncode(String s) throws UnsupportedEncodingException {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (('0' <= s.charAt(i) && s.charAt(i) <= '9') ||
                ('A' <= s.charAt(i) && s.charAt(i) <= 'Z') ||
                ('a' <= s.charAt(i) && s.charAt(i) <= 'z') ||
                s.charAt(i) == '-' || s.charAt(i) == '.' ||
                s.charAt(i) == '_' || s.charAt(i) == '~'){
            	
                out.append(s.charAt(i));
            }else{
                // each UTF-8 byte as two upper-case hex digits
                int n = Character.charCount(s.codePointAt(i));
                // Works per code point, so a surrogate pair is encoded as one four-byte UTF-8
                // sequence.
                for (byte b : s.substring(i, i + n).getBytes("UTF-8")) {
                    out.append("%");
                    out.append(String.format("%02X", b & 0xFF));
                }
                // Skips the second char of a surrogate pair; the loop increment covers the first.
                i += n - 1;
            }
        }
        return out.toString();
    }
    
    /**
     * Extra parameters are merged first, so a timestamp supplied there is kept. The consumer key,
     * signature method, nonce and version are put last.
     */
    private void addRequiredParameters(HttpRequest request, HttpQueryParams out) {

        if (additionalParameters !=null ){
        	out.merge( additionalParameters );
        }
    	
        if (token != null) {
            out.put("oauth_token", token);
        }

        // An oauth_timestamp already collected from the query, body or extra parameters is kept;
        // otherwise the current time in whole seconds is used, so 1700000000123 ms gives
        // "1700000000".
        if (! out.keySet().contains("oauth_timestamp")) {
            out.put("oauth_timestamp",
                    String.valueOf(System.currentTimeMillis() / 1000L));
        }
        out.put("oauth_consumer_key", consumerKey);
        out.put("oauth_signature_method", OAuthSigner.getSignatureMethod());
        // A new, possibly negative random long is drawn on each call; the header reads it back
        // from the collection.
        out.put("oauth_nonce", String.valueOf(new Random().nextLong()));
        out.put("oauth_version", "1.0");
    }

	/**
	 * The client argument is ignored; signing depends only on the request.
	 */
	@Override
	public void sign(DefaultHttpClient client, HttpRequest request) {
		signRequest(request);
	}
	


	 // If the form content type is applicable, add the form-encoded POST parameters to the signing base.
    protected void addBodyParameters( HttpRequest request, HttpQueryParams out) {
        // Only an exact "POST" contributes body parameters.
        String method = request.getRequestLine().getMethod();
    	if ( method.equals("POST") ) {
            try {
                // A POST request is assumed to be an HttpPost in order to reach its entity.
                HttpPost req = (HttpPost)request;
            	HttpEntity entity = req.getEntity();
                if (entity != null) {
                    String contentType = entity.getContentType() != null ? entity.getContentType().getValue() : null;
                    // Matching by prefix lets a value such as "application/x-www-form-urlencoded;
                    // charset=UTF-8" pass; reading consumes the entity's content stream.
                    if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                        HttpQueryParams bodyParameters = readFormParameters(entity.getContent());
                        out.merge(bodyParameters);
                    }
                }
            } catch (IOException e) {
            	Log.e("OauthInfo", e.getMessage(),e);
            }
        }
    }

	/**
	 * Replaces the extra parameters rather than merging them; they apply to every later
	 * signRequest call until changed.
	 */
	public void setAdditionalParameters(HttpQueryParams additionalParameters) {
		this.additionalParameters = additionalParameters;
	}
	
	/**
	 * Replaces both token fields together; null clears them, so later requests are signed with the
	 * consumer secret alone.
	 */
	public void applyToken(OAuthToken token){
		if (token!=null){
			this.token = token.getToken();
			this.tokenSecret = token.getTokenSecret();
		} else {
			this.token = null;
			this.tokenSecret = null;
		}
	}

	public void signRequest(HttpRequest request) {
		try {
			// oauth signature is computed based on query string parameters (if any) and POST
			// request body (if Content-type header is application/x-www-form-urlencoded).
			HttpQueryParams requestParams = new HttpQueryParams();
			// The order matters: the request's own parameters must be in place before
			// addRequiredParameters checks for an existing timestamp.
			collectQueryParameters(request, requestParams);
			addBodyParameters(request,requestParams);
			addRequiredParameters(request,requestParams);
			// Signing must follow all collection steps, since the signature covers every collected
			// parameter.
			String signature = computeSignature(request, requestParams);
			

            StringBuilder authorizationHeader = new StringBuilder();
            authorizationHeader.append("OAuth ");

            if (token!=null){
            	authorizationHeader.append("oauth_token=" + "\"" + OAuthSigner.percentEncode(token) + "\", ");
            }
            
            // The verifier and callback reach the header only if they entered the collection
            // through the query, form body or extra parameters.
            if (requestParams.keySet().contains("oauth_verifier")){
	        	authorizationHeader.append("oauth_verifier="+ "\"" + OAuthSigner.percentEncode(requestParams.get("oauth_verifier")) + "\", ");
            }

            if (requestParams.keySet().contains("oauth_callback")){
	        	authorizationHeader.append("oauth_callback=" + "\"" + OAuthSigner.percentEncode(requestParams.get("oauth_callback")) + "\", ");
            }
            authorizationHeader.append("oauth_consumer_key=" + "\"" + OAuthSigner.percentEncode(consumerKey) + "\", ");
            authorizationHeader.append("oauth_signature=" + "\"" + OAuthSigner.percentEncode(signature) + "\", ");
            authorizationHeader.append("oauth_signature_method=" + "\"" + OAuthSigner.getSignatureMethod() + "\", ");
            // The timestamp and nonce are read back from the collection so the header matches the
            // signed values.
            authorizationHeader.append("oauth_timestamp=" + "\"" + OAuthSigner.percentEncode(requestParams.get("oauth_timestamp")) + "\", ");
            authorizationHeader.append("oauth_nonce=" + "\"" + OAuthSigner.percentEncode(requestParams.get("oauth_nonce")) + "\", ");
            authorizationHeader.append("oauth_version=\"1.0\" ");

            // Extra parameters follow oauth_version, each with a leading comma.
            if (this.additionalParameters != null){
            	for (String key : this.additionalParameters.keySet()) {
            		// A key is skipped only when a parameter of exactly that name is already in
            		// the header, for example "oauth_nonce".
            		if (authorizationHeader.indexOf(" " + OAuthSigner.percentEncode(key) + "=\"") == -1){
            			authorizationHeader.append(", " + OAuthSigner.percentEncode(key) + "=" + "\"" + OAuthSigner.percentEncode(this.additionalParameters.get(key) == null ? "" : this.additionalParameters.get(key)) + "\"");
            		}
				}
            }
            
            // The header is added, not set, so signing the same request twice leaves two
            // Authorization headers.
            request.addHeader("Authorization", authorizationHeader.toString());

		} catch (UnsupportedEncodingException e) {
			Log.e("OauthInfo", e.getMessage());
		}
	}

}
