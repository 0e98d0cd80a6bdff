/*
 * Sends authentication requests to the LMS Authenticate service and turns the XML reply into an
 * AuthResponse. Both public entry points build a GET request with the device, platform and app
 * identifiers from LmsConfig, run it, and pass the body to the AuthResponse constructor. That
 * constructor lets the LmsResponse base parse the body with an AuthHandler, then copies the
 * handler's collected strings into final fields. The handler tracks the currently open element
 * with one boolean flag per element. It passes anything it does not recognise up to LmsHandler, so
 * the result code and system error are still read.
 */
package app.purchase;

import static app.telemetry.http.HttpRequest2.HttpMethod.GET;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.log.tags.AppLogKt;
import app.log.tags.LogTagNames;
import app.telemetry.Logger;
import app.telemetry.http.HttpRequest2;
import app.telemetry.http.HttpResponse2;

public class AuthRequests {

    /**
     * Result of an Authenticate call. Its fields are filled only after the base constructor has
     * parsed the whole body and checked the result code, so a result code it treats as an error
     * never yields an instance.
     */
    public static class AuthResponse extends LmsResponse {
        private static final String TAG = "a$b";

        @Override
        public boolean isError(int errorCode) {
            // Only result codes 0, 3, 11 and 20 are treated as success. For example, 11 gives
            // false and the response is built, while 5 gives true and the base constructor throws
            // LmsException(5, ...).
            return !(errorCode == 0 || 
                    errorCode == 3 || 
                    errorCode == 11 || 
                    errorCode == 20);
        }

        /**
         * SAX handler that sets a flag in startElement, appends text in characters while that flag
         * is set, and clears it in endElement. It assumes the listed elements are not nested
         * inside one another; each flag only selects where text goes.
         */
        private static class AuthHandler extends LmsHandler {
            private boolean readingVendor = false,
                readingMetadataVersion = false,
                readingSessionId = false,
                readingRemoteKey = false,
                readingRemoteSignature = false,
                readingServerMessages = false,
                readingMessage = false,
                readingLicenseSignature = false,
                readingLanguages = false,
                readingUsername = false,
                readingAdProvider = false,
                readingUtcTime = false,
                readingExpiration = false;

            /**
             * Filled in endElement, one entry per Message inside ServerMessages whose text is not
             * empty.
             */
            public ArrayList<MessageItem> messages = new ArrayList<MessageItem>();
            public String vendor = "",
                metadataVersion = "",
                sessionId = "",
                remoteResourceKey = "",
                remoteResourceSignature = "",
                licenseSignature = "",
                username = "",
                adProvider = "",
                serverUtcTime = "",
                licenseExpiration = "";
            public ArrayList<String> supportedLanguages = new ArrayList<String>();

            /**
             * Scratch state for the Message element being read. startElement resets it and
             * endElement copies it into a MessageItem, so each message starts clean.
             */
            private long messageId = 0;
            private String messageTitle = "", messageText = "";
            private boolean showOnce = false;

            /**
             * Long.parseLong throws NumberFormatException both for a missing attribute (null) and
             * for non-numeric text, so either case returns the fallback. For example, a Message
             * without an id gets id 0.
             */
            private long parseLongAttribute(Attributes attributes, String name, long fallback) {
                try {
                    return Long.parseLong(attributes.getValue(name));
                }
                catch (NumberFormatException e) {
                    return fallback;
                }
            }

            @Override
            public void characters(char[] ch, int start, int length)
                    throws SAXException {
                // SAX may split one text node across several calls, so each field is appended to
                // rather than assigned. The first flag that is set in this chain decides where the
                // text goes, and text outside any tracked element goes to LmsHandler.
                if (readingVendor)
                    vendor += new String(ch, start, length);
                else if (readingMetadataVersion)
                    metadataVersion += new String(ch, start, length);
                else if (readingSessionId)
                    sessionId += new String(ch, start, length);
                else if (readingRemoteKey)
                    remoteResourceKey += new String(ch, start, length);
                else if (readingRemoteSignature)
                    remoteResourceSignature += new String(ch, start, length);
                else if (readingMessage)
                    messageText += new String(ch, start, length);
                else if (readingLicenseSignature)
                    licenseSignature += new String(ch, start, length);
                else if (readingLanguages) {
                    // Each chunk is split on commas and empty items are dropped. For example,
                    // "en,fr," adds "en" and "fr" and nothing for the trailing comma.
                    for (String language :
                        new String(ch, start, length).split(","))
                        if (!TextUtils.isEmpty(language))
                            supportedLanguages.add(language);
                }
                else if (readingUsername)
                    username += new String(ch, start, length);
                else if (readingAdProvider)
                    adProvider += new String(ch, start, length);
                else if (readingUtcTime)
                    serverUtcTime += new String(ch, start, length);
                else if (readingExpiration)
                    licenseExpiration += new String(ch, start, length);
                else
                    super.characters(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName)
                    throws SAXException {
                // Each branch only clears a flag. Message and LicenseSignature are recognised only
                // while their guard flag is set; otherwise they fall through to the base handler.
                if (localName.equals("Vendor"))
                    readingVendor = false;
                else if (localName.equals("UnitsMetadataVersion"))
                    readingMetadataVersion = false;
                else if (localName.equals("SessionID"))
                    readingSessionId = false;
                else if (localName.equals("RemoteResourceKey"))
                    readingRemoteKey = false;
                else if (localName.equals("RemoteResourceSignature"))
                    readingRemoteSignature = false;
                else if (localName.equals("ServerMessages"))
                    readingServerMessages = false;
                else if (readingServerMessages && localName.equals("Message")) {
                    readingMessage = false;
                    // A Message with no text is silently skipped, so the messages list can be
                    // shorter than the number of Message elements.
                    if (!TextUtils.isEmpty(messageText))
                            messages.add(new MessageItem(messageId, messageTitle, messageText, showOnce));
                }
                else if (readingLicenseSignature && localName.equals("LicenseSignature"))
                    readingLicenseSignature = false;
                else if (localName.equals("SupportedLanguages"))
                    readingLanguages = false;
                else if (localName.equals("Username"))
                    readingUsername = false;
                else if (localName.equals("AdProvider"))
                    readingAdProvider = false;
                else if (localName.equals("CurrentServerUtcTime"))
                    readingUtcTime = false;
                else if (localName.equals("LmsSessionExpirationDate"))
                    readingExpiration = false;
                else
                    super.endElement(uri, localName, qName);
            }

            @Override
            public void startElement(String uri, String localName,
                    String qName, Attributes attributes) throws SAXException {
                // Message counts as a server message only inside an open ServerMessages element.
                // Anywhere else it goes to the base handler and its text is not collected.
                if (localName.equals("Vendor"))
                    readingVendor = true;
                else if (localName.equals("UnitsMetadataVersion"))
                    readingMetadataVersion = true;
                else if (localName.equals("SessionID"))
                    readingSessionId = true;
                else if (localName.equals("RemoteResourceKey"))
                    readingRemoteKey = true;
                else if (localName.equals("RemoteResourceSignature"))
                    readingRemoteSignature = true;
                else if (localName.equals("ServerMessages"))
                    readingServerMessages = true;
                else if (readingServerMessages && localName.equals("Message")) {
                    readingMessage = true;
                    messageId = parseLongAttribute(attributes, "id", 0);
                    // Attributes.getValue returns null when the attribute is absent, so title can
                    // be null. showOnce is true only for the text "true" in any letter case, and
                    // false when the attribute is missing.
                    messageTitle = attributes.getValue("title");
                    messageText = "";
                    showOnce = "true".equalsIgnoreCase(attributes.getValue("showOnce"));
                }
                else if (localName.equals("LicenseSignature"))
                    readingLicenseSignature = true;
                else if (localName.equals("SupportedLanguages"))
                    readingLanguages = true;
                else if (localName.equals("Username"))
                    readingUsername = true;
                else if (localName.equals("AdProvider"))
                    readingAdProvider = true;
                else if (localName.equals("CurrentServerUtcTime"))
                    readingUtcTime = true;
                else if (localName.equals("LmsSessionExpirationDate"))
                    readingExpiration = true;
                else
                    super.startElement(uri, localName, qName, attributes);
            }
        }

        /**
         * Immutable snapshot of one server message, built by AuthHandler.endElement.
         */
        public static class MessageItem {
            public final long id;
            public final String title, text;
            public final boolean showOnce;
            MessageItem(long id, String title, String text, boolean showOnce) {
                this.id = id;
                this.title = title;
                this.text = text;
                this.showOnce = showOnce;
            }

            @Override
            public String toString() {
                // Produces text such as "Id:7 Show once: true", followed by the title and message
                // on their own lines.
                return String.format("Id:%s Show once: %s\nTitle: %s\nMessage: %s", Long.toString(id), Boolean.toString(showOnce), title, text);
            }
        }
        public final String metadataVersion,
            sessionId,
            remoteResourceKey,
            remoteResourceSignature,
            licenseSignature,
            username,
            adProvider,
            serverUtcTime,
            licenseExpiration;
        public final ArrayList<String> supportedLanguages;

        /**
         * super(xml) parses the body and may throw LmsException for a rejected result code before
         * any of these fields are assigned.
         */
        public AuthResponse(String xml) {
            super(xml);

            // The cast holds because createHandler below returns an AuthHandler, and the base
            // constructor stores exactly that object.
            AuthHandler handler = (AuthHandler) getHandler();
            String vendor = handler.vendor;
            this.metadataVersion = handler.metadataVersion;
            this.sessionId = handler.sessionId;
            this.remoteResourceKey = handler.remoteResourceKey;
            this.remoteResourceSignature = handler.remoteResourceSignature;
            MessageItem [] messages = handler.messages.toArray(new MessageItem [0]);
            this.licenseSignature = handler.licenseSignature;
            this.supportedLanguages = handler.supportedLanguages;
            this.username = handler.username;
            this.adProvider = handler.adProvider;
            this.serverUtcTime = handler.serverUtcTime;
            this.licenseExpiration = handler.licenseExpiration;
            // Logs only whether each value is non-empty, not the values themselves.
            Logger.debug(TAG, "SessionId present:" + !TextUtils.isEmpty(this.sessionId) + ", RemoteResourceKey present:" + !TextUtils.isEmpty(this.remoteResourceKey) + ", RemoteResourceSignature present:" + !TextUtils.isEmpty(this.remoteResourceSignature));
        }

        @Override
        protected LmsHandler createHandler() {
            // Called from the LmsResponse constructor before this subclass's own fields are
            // assigned, so it must not read them.
            return new AuthHandler();
        }
    }

    /**
     * Same request as authenticateWithRegId with no regid, so the regid parameter is left out.
     */
    public static AuthResponse authenticate(String username, String password) throws UnsupportedEncodingException, MalformedURLException, ProtocolException, LmsException, SAXException {
        return authenticateWithRegId(username, password, null);
    }

    public static AuthResponse authenticateWithRegId(String username, String password, String regid) throws UnsupportedEncodingException, MalformedURLException, ProtocolException, LmsException, SAXException {
        // The URL is the value of LmsConfig.getServerConfig().getDeviceId() with the service path
        // appended. LmsConfig must be set up first, or this line fails with a
        // NullPointerException.
        String urlResource = LmsConfig.getServerConfig().getDeviceId() + "/services/lms_rest/Authenticate";
        HttpRequest2 request = new HttpRequest2(urlResource, GET);
        request.setUserAgent(LmsConfig.getAppConfig().getUserAgent());
        request.addParameter("imei", LmsConfig.getAppConfig().getDeviceId());
        request.addParameter("user_name", username);
        request.addParameter("password", password);
        request.addParameter("platform", Integer.toString(LmsConfig.getAppConfig().getPlatform()));
        request.addParameter("vendor_id", Integer.toString(LmsConfig.getAppConfig().getAppId()));
        request.addParameter("app_id", LmsConfig.getAppConfig().getAppKey());
        // catalog_v3=true is sent only when the app's version code is 15 or more.
        if (LmsConfig.getAppConfig().getVersionCode() >= 15)
            request.addParameter("catalog_v3", "true");
        // TextUtils.isEmpty covers both null and "", so neither adds a regid parameter.
        if (!TextUtils.isEmpty(regid))
            request.addParameter("regid", regid);
        HttpResponse2 response = request.execute();
        // The constructor parses the body and throws LmsException for any result code other than
        // 0, 3, 11 or 20, or a SAXException for malformed XML.
        return new AuthResponse(response.getBody());
    }

    /**
     * Same Authenticate service as authenticateWithRegId, but sends fb_token instead of user_name
     * and password.
     */
    public static AuthResponse authenticateWithFacebook(String facebookToken, String sessionId, String regid) throws UnsupportedEncodingException, MalformedURLException, ProtocolException, LmsException, SAXException {
        AppLogKt.infoTagged(LogTagNames.FACEBOOK_TAG + LogTagNames.LOGIN_TAG, "Authenticating with facebook token...");
        String urlResource = LmsConfig.getServerConfig().getDeviceId() + "/services/lms_rest/Authenticate";
        HttpRequest2 request = new HttpRequest2(urlResource, GET);
        request.setUserAgent(LmsConfig.getAppConfig().getUserAgent());
        String IMEI = LmsConfig.getAppConfig().getDeviceId();
        String Platform = Integer.toString(LmsConfig.getAppConfig().getPlatform());
        String Vendor = Integer.toString(LmsConfig.getAppConfig().getAppId());
        String AppId = LmsConfig.getAppConfig().getAppKey();
        request.addParameter("imei", IMEI);
        request.addParameter("fb_token", facebookToken);
        request.addParameter("platform", Platform);
        request.addParameter("vendor_id", Vendor);
        request.addParameter("app_id", AppId);
        // session_id, like regid, is sent only when non-empty.
        if (!TextUtils.isEmpty(sessionId))
            request.addParameter("session_id", sessionId);
        if (LmsConfig.getAppConfig().getVersionCode() >= 15)
            request.addParameter("catalog_v3", "true");
        if (!TextUtils.isEmpty(regid))
            request.addParameter("regid", regid);

        HttpResponse2 response = request.execute();
        return new AuthResponse(response.getBody());
    }


}
