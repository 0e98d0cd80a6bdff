/*
 * Wraps the ChangeCredentials, ForgotCredentials and Register services of the LMS REST API. Each
 * method builds a GET request under the log tag clientTag, runs it, and parses the body into a
 * CredentialResponse. That response reads Username and Password elements with its own handler and
 * leaves everything else to LmsHandler. Result codes 0 and 1 count as success; any other code
 * throws LmsException from the constructor.
 */
package app.purchase;

import static app.telemetry.http.HttpRequest2.HttpMethod.GET;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.telemetry.Logger;
import app.telemetry.http.HttpRequest2;
import app.telemetry.http.HttpResponse2;

public class CredentialRequests {

    private static final String clientTag = "b";

    /**
     * Shared result type for all three credential calls. username and password stay empty when the
     * reply does not contain those elements.
     */
    public static class CredentialResponse extends LmsResponse {
        @Override
        public boolean isError(int errorCode) {
            // For example, a result code of 1 is accepted and the object is built, while 2 throws
            // LmsException(2, ...).
            return !(errorCode == 0 || errorCode == 1);
        }

        /**
         * Works like the other LMS handlers: a flag per tracked element, with text appended while
         * the flag is set.
         */
        private static class CredentialHandler extends LmsHandler {
            private boolean readingUsername = false;
            private boolean readingPassword = false;

            public String username = "";
            public String password = "";

            @Override
            public void characters(char[] ch, int start, int length)
                    throws SAXException {
                // Text is appended because SAX can deliver one element's text in several chunks.
                if (readingUsername)
                    username += new String(ch, start, length);
                else if (readingPassword)
                    password += new String(ch, start, length);
                else
                    super.characters(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName)
                    throws SAXException {
                if (localName.equals("Username"))
                    readingUsername = false;
                else if (localName.equals("Password"))
                    readingPassword = false;
                else
                    super.endElement(uri, localName, qName);
            }

            @Override
            public void startElement(String uri, String localName,
                    String qName, Attributes attributes) throws SAXException {
                if (localName.equals("Username"))
                    readingUsername = true;
                else if (localName.equals("Password"))
                    readingPassword = true;
                else
                    super.startElement(uri, localName, qName, attributes);
            }
        }

        public final String username, password;

        /**
         * Fields are copied only after the base constructor has parsed the body and accepted the
         * result code.
         */
        public CredentialResponse(String xml) {
            super(xml);

            CredentialHandler handler = (CredentialHandler) getHandler();
            this.username = handler.username;
            this.password = handler.password;
        }

        @Override
        protected LmsHandler createHandler() {
            return new CredentialHandler();
        }
    }

    /**
     * The session id and new credentials go as query parameters of a GET request.
     */
    public static CredentialResponse changeCredentials(String sessionId, String newUsername, String newPassword) throws UnsupportedEncodingException, MalformedURLException, ProtocolException, LmsException, SAXException {
        String urlResource = LmsConfig.getServerConfig().getDeviceId() + "/services/lms_rest/ChangeCredentials";
        HttpRequest2 request = new HttpRequest2(urlResource, GET);
        request.setLogTag(clientTag);
        request.setUserAgent(LmsConfig.getAppConfig().getUserAgent());
        request.addParameter("session_id", sessionId);
        request.addParameter("new_user_name", newUsername);
        request.addParameter("new_password", newPassword);
        HttpResponse2 response = request.execute();
        return new CredentialResponse(response.getBody());
    }

    /**
     * The signature does not declare LmsException or SAXException, yet the CredentialResponse
     * constructor can still throw them unchecked through LmsResponse's sneakyThrow.
     */
    public static CredentialResponse forgotCredentials(String emailAddress) throws UnsupportedEncodingException, MalformedURLException, ProtocolException {
        String urlResource = LmsConfig.getServerConfig().getDeviceId() + "/services/lms_rest/ForgotCredentials";
        HttpRequest2 request = new HttpRequest2(urlResource, GET);
        request.setLogTag(clientTag);
        request.setUserAgent(LmsConfig.getAppConfig().getUserAgent());
        request.addParameter("email", emailAddress);
        HttpResponse2 response = request.execute();
        return new CredentialResponse(response.getBody());
    }

    /**
     * Both debug lines log the value from getServerConfig().getDeviceId() that prefixes the URL.
     */
    public static CredentialResponse registerUser(String username, String password, String emailAddress) throws UnsupportedEncodingException, MalformedURLException, ProtocolException, LmsException, SAXException {
        Logger.debug(clientTag, "Lms server address that we are going to use in the register request : %s", LmsConfig.getServerConfig().getDeviceId());
        String urlResource = LmsConfig.getServerConfig().getDeviceId() + "/services/lms_rest/Register";
        Logger.debug(clientTag, "Complete URL used in the register request : %s", urlResource);
        HttpRequest2 request = new HttpRequest2(urlResource, GET);
        request.setLogTag(clientTag);
        request.setUserAgent(LmsConfig.getAppConfig().getUserAgent());
        request.addParameter("user_name", username);
        request.addParameter("password", password);
        request.addParameter("email", emailAddress);
        String marketingId = LmsConfig.getAppConfig().getMarketingId();
        // Only a null check, so an empty marketing id is still sent as an empty parameter.
        if (marketingId != null)
            request.addParameter("marketing_id", marketingId);
        HttpResponse2 response = request.execute();
        return new CredentialResponse(response.getBody());
    }
}
