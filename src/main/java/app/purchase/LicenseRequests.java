/*
 * Fetches the user's license from the UserLicense service and turns the XML into typed fields.
 * LicenseHandler collects the raw text of each tracked element. The LicenseResponse constructor
 * then converts it: comma lists become long arrays, the subscription list becomes a map, the
 * expiration text becomes epoch milliseconds, and the trial text becomes a boolean.
 * parseExpirationDate is public and static, so it can be used without a response.
 */
package app.purchase;

import static app.telemetry.http.HttpRequest2.HttpMethod.GET;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.telemetry.http.HttpRequest2;
import app.telemetry.http.HttpResponse2;

public class LicenseRequests {
    /**
     * Matches digits-dash-digits-dash-digits, then any single character, then
     * digits:digits:digits. The separator '.' therefore accepts 'T', a space or any other
     * character between date and time.
     */
    private static final Pattern datePattern = Pattern.compile("(\\d+)-(\\d+)-(\\d+).(\\d+):(\\d+):(\\d+)");

    public static class LicenseResponse extends LmsResponse {
        /**
         * Collects raw element text only. All parsing into numbers happens later in the
         * LicenseResponse constructor.
         */
        private static class LicenseHandler extends LmsHandler {

            private boolean readingTrial = false;
            public String trial = "";

            private boolean readingUsername = false;
            public String username = "";

            private boolean readingUnits = false;
            public String units = "";

            private boolean readingCategories = false;
            public String categories = "";

            private boolean readingSignature = false;
            public String signature = "";

            private boolean readingExpiration = false;
            public String expiration = "";

            private boolean readingSubscription = false;
            public String subscription = "";

            @Override
            public void characters(char[] ch, int start, int length)
                    throws SAXException {
                // The first set flag in the chain receives the text, which is appended because SAX
                // may split it. Untracked text goes to the base handler.
                if (readingUsername)
                    username += new String(ch, start, length);
                else if (readingUnits)
                    units += new String(ch, start, length);
                else if (readingCategories)
                    categories += new String(ch, start, length);
                else if (readingExpiration)
                    expiration += new String(ch, start, length);
                else if (readingSignature)
                    signature += new String(ch, start, length);
                else if (readingTrial)
                    trial += new String(ch, start, length);
                else if (readingSubscription)
                    subscription += new String(ch, start, length);
                else
                    super.characters(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName)
                    throws SAXException {
                if (localName.equals("Username"))
                    readingUsername = false;
                else if (localName.equals("Units"))
                    readingUnits = false;
                else if (localName.equals("Categories"))
                    readingCategories = false;
                else if (localName.equals("ExpirationUtcTime"))
                    readingExpiration = false;
                else if (localName.equals("Signature"))
                    readingSignature = false;
                else if (localName.equals("Trial"))
                    readingTrial = false;
                else if (localName.equals("Subscription"))
                    readingSubscription  = false;
                else
                    super.endElement(uri, localName, qName);
            }

            @Override
            public void startElement(String uri, String localName,
                    String qName, Attributes attributes) throws SAXException {
                if (localName.equals("Username"))
                    readingUsername = true;
                else if (localName.equals("Units"))
                    readingUnits = true;
                else if (localName.equals("Categories"))
                    readingCategories = true;
                else if (localName.equals("ExpirationUtcTime"))
                    readingExpiration = true;
                else if (localName.equals("Signature"))
                    readingSignature = true;
                else if (localName.equals("Trial"))
                    readingTrial = true;
                else if (localName.equals("Subscription"))
                    readingSubscription  = true;
                else
                    super.startElement(uri, localName, qName, attributes);
            }
        }

        public final String signature;
        public final boolean trial;
        /**
         * Maps each id before a comma to the number after it, as produced by parseSubscriptions.
         */
        public final Map<Long, Long> subscriptions;
        /**
         * Splits on commas and parses each item. For example, "4,9,12" gives {4, 9, 12}, and null
         * or "" gives an empty array. A non-numeric or empty item throws NumberFormatException out
         * of the constructor.
         */
        private long[] parseLongArray(String array) {
            if (TextUtils.isEmpty(array))
                return new long[0];
            
            String[] arrayParts = array.split(",");
            long[] result = new long[arrayParts.length];
            for (int i = 0; i < result.length; ++i)
                result[i] = Long.parseLong(arrayParts[i]);
            return result;
        }

        /**
         * Entries are separated by ';' and each entry is "key,value". For example,
         * "10,500;20,600;" gives {10=500, 20=600}, with the empty piece after the last ';'
         * skipped. A repeated key keeps the last value.
         */
        private Map<Long, Long> parseSubscriptions(String subscriptions) {
        	Map<Long, Long> result = new HashMap<Long, Long>();
            if (TextUtils.isEmpty(subscriptions))
                return result;
            
            String[] performerSubscriptionList = subscriptions.split(";");
            for (int i = 0; i < performerSubscriptionList.length; ++i) {
            	String performerSubscription = performerSubscriptionList[i];
            	if (TextUtils.isEmpty(performerSubscription))
            		continue;
            	
            	String[] idDatePair = performerSubscription.split(",");
            	// An entry without a comma has no second element and throws
            	// ArrayIndexOutOfBoundsException; a non-numeric part throws NumberFormatException.
            	result.put(Long.parseLong(idDatePair[0]), Long.parseLong(idDatePair[1]));
            }            		
            return result;
        }

        public final long[] unitIds;
        public final long[] categoryIds;
        public final long expirationUtcTime;

        /**
         * super(xml) parses and checks the result code first. Each conversion below can throw a
         * runtime exception on malformed text.
         */
        public LicenseResponse(String xml) {
            super(xml);

            LicenseHandler handler = (LicenseHandler) getHandler();
            String username = handler.username;
            this.unitIds = parseLongArray(handler.units);
            this.categoryIds = parseLongArray(handler.categories);
            this.subscriptions = parseSubscriptions(handler.subscription);
            // Stays -1 when the expiration text is missing or does not match datePattern.
            this.expirationUtcTime = parseExpirationDate(handler.expiration);
            // True only for "true" in any letter case; an absent Trial element gives false.
            this.trial = "true".equalsIgnoreCase(handler.trial);
            this.signature = handler.signature;
        }

        @Override
        protected LmsHandler createHandler() {
            return new LicenseHandler();
        }

        @Override
        public boolean isError(int errorCode) {
            // Accepts 3 and 20 in addition to the 0 the base method allows. For example, 20 gives
            // false and 7 gives true.
            return errorCode != 3 &&
                    errorCode != 20 &&
                    super.isError(errorCode);
        }
    }

    /**
     * Returns epoch milliseconds for the first date-time found in the text, or -1 when nothing
     * matches or the conversion throws.
     */
    public static long parseExpirationDate(String expirationDate){
    	// find() searches for the pattern anywhere in the string, so leading or trailing text is
    	// ignored. A null argument throws NullPointerException here, outside the try.
    	Matcher m = datePattern.matcher(expirationDate);

    	if (m.find()) {

    		try{
        		int year = Integer.parseInt(m.group(1));
        		int month = Integer.parseInt(m.group(2));
        		int day = Integer.parseInt(m.group(3));
        		int hour = Integer.parseInt(m.group(4));
        		int minute = Integer.parseInt(m.group(5));
        		int second = Integer.parseInt(m.group(6));

    			@SuppressWarnings("deprecation")
    			Date date = new Date(year - 1900,month - 1,day,hour,minute,second);
    			return date.getTime();     		
    		}
    		catch(Exception e){
    			e.printStackTrace();

    		}
    	}
    	return -1;
    }

    public static LicenseResponse fetchLicense(String sessionId) throws UnsupportedEncodingException, MalformedURLException, ProtocolException, LmsException, SAXException {
        String urlResource = LmsConfig.getServerConfig().getDeviceId() + "/services/lms_rest/UserLicense";
        HttpRequest2 request = new HttpRequest2(urlResource, GET);
        request.setLogTag("SP WS_LCNS");
        request.setUserAgent(LmsConfig.getAppConfig().getUserAgent());
        request.addParameter("session_id", sessionId);
        // catalog_v3=true is sent only when the app's version code is 15 or more, matching the
        // Authenticate requests.
        if (LmsConfig.getAppConfig().getVersionCode() >= 15)
            request.addParameter("catalog_v3", "true");
        HttpResponse2 response = request.execute();
        return new LicenseResponse(response.getBody());
    }
}
