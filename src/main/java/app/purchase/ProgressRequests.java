/*
 * Uploads and downloads the client's progress report through the ClientProgressReport service. For
 * apps with version code 15 or more, "V3" is appended to the service path. Uploads are POSTs with
 * the report as a JSON string parameter. Downloads are GETs whose raw XML body is returned to the
 * caller after the result code has been checked.
 */
package app.purchase;

import static app.telemetry.http.HttpRequest2.HttpMethod.GET;
import static app.telemetry.http.HttpRequest2.HttpMethod.POST;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import app.telemetry.Logger;
import app.telemetry.http.HttpRequest2;
import app.telemetry.http.HttpResponse2;

public class ProgressRequests {

    public static LmsResponse.BasicResponse reportProgress(String sessionId, String reportAsJson) throws UnsupportedEncodingException, MalformedURLException, ProtocolException {
        String urlResource = LmsConfig.getServerConfig().getDeviceId() + "/services/lms_rest/ClientProgressReport";
        // For example, version code 15 turns ".../ClientProgressReport" into
        // ".../ClientProgressReportV3"; version 14 keeps the plain path.
        if(LmsConfig.getAppConfig().getVersionCode() >= 15)
            urlResource += "V3";
        HttpRequest2 request = new HttpRequest2(urlResource, POST);
        request.setLogTag("SP WS_PRGRS");
        request.setUserAgent(LmsConfig.getAppConfig().getUserAgent());
        request.addParameter("session_id", sessionId);
        request.addParameter("report", reportAsJson);
        Logger.debug("SP WS_PRGRS", "reportAsJson " + reportAsJson);
        HttpResponse2 response = request.execute();
        return new LmsResponse.BasicResponse(response.getBody());
    }

    public static String fetchProgressReport(String sessionId, Long lastFetchedTimestamp, Long unitId) throws UnsupportedEncodingException, MalformedURLException, ProtocolException {
        String urlResource = LmsConfig.getServerConfig().getDeviceId() + "/services/lms_rest/ClientProgressReport";
        if(LmsConfig.getAppConfig().getVersionCode() >= 15)
            urlResource += "V3";
        HttpRequest2 request = new HttpRequest2(urlResource, GET);
        request.setLogTag("SP WS_PRGRS");
        request.setUserAgent(LmsConfig.getAppConfig().getUserAgent());
        request.addParameter("session_id", sessionId);

        // Both filters are optional and are sent only when non-null.
        if (lastFetchedTimestamp != null)
            request.addParameter("server_utc_time", String.valueOf(lastFetchedTimestamp));
        if (unitId != null)
            request.addParameter("unit_id", String.valueOf(unitId));

        HttpResponse2 response = request.execute();

        // The BasicResponse constructor throws LmsException for any non-zero result code, so the
        // body below is returned only after that check passes.
        LmsResponse.BasicResponse basicResponse = new LmsResponse.BasicResponse(response.getBody());
        
        String result = null;
        if (basicResponse.resultCode == 0)
            result = response.getBody(); 
        
        return result;
    }
}
