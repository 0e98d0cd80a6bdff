/*
 * Runs a two-step one-time charge on a background AsyncTask. A GET to an authorization URL must
 * come back as a 302 whose Location query carries a "code". That code goes, with the session and
 * plan ids, to the OneTimeCharge endpoint, and the result code is read from the body. The integer
 * or null that the background step returns decides which PurchaseListener callback runs on the UI
 * thread.
 */
package com.velbetec.payments.deutschetelekom;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.telemetry.Logger;
import app.telemetry.http.HttpRequest2;
import app.telemetry.http.HttpResponse2;
import app.purchase.LmsConfig;
import app.purchase.LmsException;
import app.purchase.LmsResponse;
import app.purchase.PurchasePlan2;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class GreeceDTBillingServiceProvider extends BillingServiceProvider {

    private static final String TAG = "GreeceDTBillingServiceProvider";

    /**
     * Created when the class loads; every getInstance call returns this same object.
     */
    private static final GreeceDTBillingServiceProvider mInstance = new GreeceDTBillingServiceProvider();

    public static GreeceDTBillingServiceProvider getInstance() {
        return mInstance;
    }

    @Override
    public void doPurchase(Activity ctx, final PurchasePlan2 plan, final PurchaseListener listener, String lmsSessionId, String pid) {

        // A stored preference under the settings key overrides the URL from resources; with none
        // stored, the resource default is used.
        final String url = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
                ctx.getString(R.string.settings_sdp_authorization_url_key), ctx.getString(R.string.sdp_authorization_url));
        final String client_id = ctx.getString(R.string.client_id);
        final String planId = String.valueOf(plan.id);

        new AsyncTask<String, Void, Integer>() {

            // Written by doInBackground on failure and read in onPostExecute to tell a refused
            // charge (nonzero code with an exception) from a plain nonzero result.
            private Exception exception;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The listener hears onSuccess before any request is sent, and onStart only after
                // the result arrives in onPostExecute.
                listener.onSuccess();
            }

            @Override
            protected Integer doInBackground(String... params) {
                try {
                    // These indexes must match the argument order of execute(url, client_id,
                    // planId, lmsSessionId) at the end of the method.
                    String url = params[0];
                    String client_id = params[1];
                    String planId = params[2];
                    String lmsSessionId = params[3];

                    HttpRequest2 req1 = new HttpRequest2(url, HttpRequest2.HttpMethod.GET);
                    req1.addParameter("response_type", "code");
                    req1.addParameter("client_id", client_id);
                    req1.addParameter("redirect_uri", "https://lms.example");

                    Logger.error(TAG, "About to send a request to %s with params - \n %s", url, client_id);

                    req1.setContentType("application/x-www-form-urlencoded");
                    HttpResponse2 httpResponse1 = req1.execute();
                    int code = httpResponse1.getStatusCode();
                    Logger.error(TAG, "Response code - \n %d", code);

                    // Only a 302 continues; any other status, 200 included, throws and ends as
                    // null, which gives onCancel.
                    if (code == 302) {
                        String redirectUri = httpResponse1.getHeaderValues("Location").get(0);
                        Logger.error(TAG, "Got a redirect URI - \n %s", redirectUri);

                        URI oURL = new URI(redirectUri);
                        // getQuery returns the decoded query, or null when there is none, in which
                        // case split throws and the result is null. For "code=ab12&state=x" this
                        // yields the map {code=ab12, state=x}.
                        String queryParams[] = oURL.getQuery().split("&");
                        Map<String, String> str_param = new HashMap<String, String>();
                        for (int i = 0; i < queryParams.length; i++) {
                            // A pair without "=" makes temp[1] throw, ending in onCancel; "a=b=c"
                            // keeps only "b", and a repeated key keeps its last value.
                            String temp[] = queryParams[i].split("=");
                            str_param.put(temp[0], temp[1]);
                            Logger.error(TAG, "Redirect URI params - \n Key %s Param %s", temp[0], temp[1]);
                        }

                        if (str_param.containsKey("code")) {

                            String lmsBillingUrl = LmsConfig.getServerConfig().getDeviceId() + "/services/lms_rest/OneTimeCharge";
                            HttpRequest2 req2 = new HttpRequest2(lmsBillingUrl, HttpRequest2.HttpMethod.GET);

                            req2.addParameter("session_id", lmsSessionId);
                            req2.addParameter("auth_code", str_param.get("code"));
                            req2.addParameter("plan_id", planId);

                            Logger.error(TAG, "Redirect URI contains the code value with params - \n lmsSessionId %s code %s planId %s", lmsSessionId, str_param.get("code"), planId);

                            HttpResponse2 response = req2.execute();

                            LmsResponse lmsResponse = new LmsResponse.BasicResponse(response.getBody());
                            Logger.error(TAG, "Result Code %d", lmsResponse.resultCode);
                            // Zero gives onComplete; another code from a response that did not
                            // throw gives onCancel, since exception stays null.
                            return lmsResponse.resultCode;

                        } else {
                            Logger.error(TAG, "Redirect URI does not contains the code value");
                            // A redirect without a code parameter ends like a failure, in
                            // onCancel.
                            return null;
                        }
                    } else throw new Exception("Unknown response code");

                } catch (LmsException e) {
                    exception = e;
                    Logger.errorWithThrowable(TAG, "Exception \n Cause %s \n Error Code %d \n Message %s", e.getCause(), e.getErrorCode(), e.getMessage());
                    // Returning the error code with exception set sends a nonzero code to
                    // onException; a zero code would still reach onComplete.
                    return e.getErrorCode();
                } catch (Exception e) {
                    exception = e;
                    Logger.errorWithThrowable(TAG, "Exception \n Cause %s \n Message %s", e.getCause(), e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Integer resultCode) {
                listener.onStart();
                if (resultCode != null) {
                    if (resultCode == 0)
                        listener.onComplete();
                    else if (exception != null)
                        listener.onException(exception);
                    else listener.onCancel();
                } else
                    listener.onCancel();

            }
        }.execute(url, client_id, planId, lmsSessionId);
    }

    @Override
    public boolean retryPurchase(String lmsSessionId, String pid) {
        // Always false, so this provider never retries.
        return false;
    }
}
