/*
 * Sends user feedback to the LMS Feedback service as a POST request and parses the reply with the
 * base LmsHandler. Only the result code and system error are read, and any non-zero result code
 * throws LmsException from the response constructor.
 */
package app.purchase;

import static app.telemetry.http.HttpRequest2.HttpMethod.POST;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import app.telemetry.http.HttpRequest2;
import app.telemetry.http.HttpResponse2;

public class FeedbackRequests {

    public static class FeedbackResponse extends LmsResponse {
        protected FeedbackResponse(String xmlBody) {
            super(xmlBody);
        }

        @Override
        protected LmsHandler createHandler() {
            // No extra elements are read, so this response carries only resultCode and
            // systemError.
            return new LmsHandler();
        }
    }

    public static FeedbackResponse sendFeedback(String sessionId, String to, String subject, String content) throws UnsupportedEncodingException, MalformedURLException, ProtocolException {
        String urlResource = LmsConfig.getServerConfig().getDeviceId() + "/services/lms_rest/Feedback";
        HttpRequest2 request = new HttpRequest2(urlResource, POST);
        request.setLogTag("REST-Feedback");
        request.setUserAgent(LmsConfig.getAppConfig().getUserAgent());
        request.addParameter("session_id", sessionId);
        request.addParameter("to", to);
        // The suffix is always appended. For example, subject "Crash" is sent as "Crash (Android
        // client)".
        request.addParameter("subject", subject + " (Android client)");
        request.addParameter("content", content);
        HttpResponse2 response = request.execute();
        return new FeedbackResponse(response.getBody());
    }
}
