/*
 * Subscribes and unsubscribes through the LMS service on background AsyncTasks. doPurchase sends a
 * GET to an authorization URL taken from preferences, which must answer with a 302 whose Location
 * query carries a "code". That code goes, with the session and plan ids, to the Subscribe
 * endpoint. cancelSubscription sends only the session id to Unsubscribe. In both flows
 * doInBackground returns the response's result code, an LMS error code, or null, and onPostExecute
 * maps that value to one PurchaseListener outcome. Only the purchase flow also fires onSuccess
 * before its request and onStart after it.
 */
package com.velbetec.payments.deutschetelekom;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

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

public class RomaniaDTBillingServiceProvider extends BillingServiceProvider {

    /**
     * Built when the class loads; getInstance always hands out this one object.
     */
    private static final RomaniaDTBillingServiceProvider mInstance = new RomaniaDTBillingServiceProvider();

    public static RomaniaDTBillingServiceProvider getInstance() {
        return mInstance;
    }

    @Override
    public void cancelSubscription(final PurchaseListener listener, final String lmsSessionId) {
        // There is no onPreExecute here, so the listener receives exactly one callback, from
        // onPostExecute.
        new AsyncTask<Void, Void, Integer>() {

            // Written on the worker thread and read in onPostExecute; AsyncTask makes the write
            // visible there.
            private Exception exception;

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // The service path is appended to the value returned by getDeviceId, used as
                    // it stands.
                    String lmsBillingUrl = LmsConfig.getServerConfig().getDeviceId() + "/services/lms_rest/Unsubscribe";

                    HttpRequest2 req = new HttpRequest2(lmsBillingUrl, HttpRequest2.HttpMethod.GET);
                    req.addParameter("session_id", lmsSessionId);

                    HttpResponse2 response = req.execute();
                    LmsResponse lmsResponse = new LmsResponse.BasicResponse(response.getBody());

                    // A body that parses to a nonzero code without throwing reaches onCancel, not
                    // onException, because exception stays null.
                    return lmsResponse.resultCode;
                } catch (Exception e) {
                    // An LMS refusal (thrown unchecked by LmsResponse) returns its error code, so a
                    // nonzero code reaches onException. Any other failure returns null and ends in
                    // onCancel.
                    exception = e;
                    return e instanceof LmsException ? ((LmsException) e).getErrorCode() : null;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != null) {
                    if (result == 0)
                        listener.onComplete();
                    else if (exception != null)
                        listener.onException(exception);
                    else listener.onCancel();
                } else
                    listener.onCancel();
            }
        }.execute();
    }

    @Override
    public void doPurchase(Activity ctx, final PurchasePlan2 plan, final PurchaseListener listener, String lmsSessionId, String pid) {

        // A stored preference under the settings key replaces the resource URL; without one, the
        // resource default applies.
        final String url = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
                ctx.getString(R.string.settings_sdp_authorization_url_key), ctx.getString(R.string.sdp_authorization_url));
        final String client_id = ctx.getString(R.string.client_id);
        final String planId = String.valueOf(plan.id);

        new AsyncTask<String, Void, Integer>() {

            private Exception exception;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                listener.onSuccess();
            }

            @Override
            protected Integer doInBackground(String... params) {

                // Indexes follow the order of execute(url, client_id, planId, lmsSessionId) below;
                // reordering either side swaps values.
                String url = params[0];
                String client_id = params[1];
                String planId = params[2];
                String lmsSessionId = params[3];

                try {
                    HttpRequest2 req1 = new HttpRequest2(url, HttpRequest2.HttpMethod.GET);
                    req1.addParameter("response_type", "code");
                    req1.addParameter("client_id", client_id);
                    req1.addParameter("redirect_uri", "https://lms.example");

                    req1.setContentType("application/x-www-form-urlencoded");

                    HttpResponse2 httpResponse1 = req1.execute();

                    // Any status other than 302, 200 included, throws, so the result is null and
                    // the listener gets onCancel.
                    if (httpResponse1.getStatusCode() == 302) {

                        String redirectUri = httpResponse1.getHeaderValues("Location").get(0);
                        URI oURL = new URI(redirectUri);

                        // getQuery returns the decoded query, or null if there is none, which
                        // makes split throw and ends in onCancel. For "code=ab12&state=x" the loop
                        // builds {code=ab12, state=x}.
                        String queryParams[] = oURL.getQuery().split("&");

                        Map<String, String> str_param = new HashMap<String, String>();

                        for (int i = 0; i < queryParams.length; i++) {
                            // A pair with no "=" makes temp[1] throw; "a=b=c" stores "b", and a
                            // repeated key keeps its last value.
                            String temp[] = queryParams[i].split("=");
                            str_param.put(temp[0], temp[1]);
                        }

                        if (str_param.containsKey("code")) {
                            String lmsBillingUrl = LmsConfig.getServerConfig().getDeviceId() + "/services/lms_rest/Subscribe";
                            HttpRequest2 req2 = new HttpRequest2(lmsBillingUrl, HttpRequest2.HttpMethod.GET);

                            req2.addParameter("session_id", lmsSessionId);
                            req2.addParameter("auth_code", str_param.get("code"));
                            req2.addParameter("plan_id", planId);

                            HttpResponse2 response = req2.execute();
                            LmsResponse lmsResponse = new LmsResponse.BasicResponse(response.getBody());

                            return lmsResponse.resultCode;
                        } else {
                            // A missing code returns null with no exception recorded, so the
                            // outcome is onCancel.
                            return null;
                        }
                    } else throw new Exception("Unknown response code");

                } catch (LmsException e) {
                    exception = e;
                    // This clause comes before the general Exception clause, so the LMS error code
                    // is kept and a nonzero code reaches onException.
                    return e.getErrorCode();
                } catch (Exception e) {
                    exception = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // onStart fires once the result is back, before the single outcome callback below.
                listener.onStart();
                if (result != null) {
                    if (result == 0)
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
        // Always false; no retry is attempted.
        return false;
    }
}
