/*
 * Runs one purchase as a chain of three background tasks. onResume picks sandbox or live mode and
 * opens a payment session, and its authorization URL loads in the web view. When a finished page
 * URL contains "/success/", a path segment is read as the verifier and passed to a task that
 * exchanges tokens, creates an order and polls its status until it leaves PENDING. An accepted
 * order is then reported to the purchase API, and a failed report is saved in default shared
 * preferences for a later retry. Every path ends by finishing the activity and calling the static
 * listener in BlueViaUtils.
 */
package com.velbetec.payments.bluevia;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.http.client.AbstractRestClient.ApiMode;
import lib.bluevia.sdk.core.oauth.model.OAuthToken;
import lib.bluevia.sdk.core.oauth.model.PaymentSession;
import lib.bluevia.sdk.core.payment.client.PaymentClient;
import lib.bluevia.sdk.core.payment.model.PaymentOrder;
import lib.bluevia.sdk.core.payment.model.PaymentRequest;
import lib.bluevia.sdk.core.payment.model.PaymentStatusResponse;
import app.telemetry.Logger;
import app.ui.dialog2.ProgressDialogs;
import app.purchase.LmsException;
import app.purchase.PurchaseApi;
import app.purchase.PurchasePlan2;

import com.velbetec.payments.ViewResources;

/**
 * Handles a single BlueVia purchase: loads the authorization page, reads the verifier from the success URL,
 * polls the payment status and reports the successful purchase.
 *
 */
public class BlueViaPurchaseActivity extends Activity {

    private WebView webView;
    private ProgressDialog progressDialog;
    private PurchasePlan2 plan;
    private String lmsSessionId;
    /**
     * Price in cents, set in onCreate by rounding up price times 100, so a fractional cent counts
     * as a whole one; a price of 2.5 gives 250.
     */
    private int amountCents;
    /**
     * Set from the plan's priceCurrency in onCreate and passed as the product argument of
     * startPayment and initOrder.
     */
    private String productId;
    /**
     * Holds the latest of the chained tasks; each step replaces it with its own task.
     */
    private AsyncTask<Void, Void, Void> task;
    /**
     * Built in createPayment, used by verifyPayment and closed in that task's finally block, so
     * each payment session needs a new client.
     */
    PaymentClient client;
    ApiMode environment;
    /**
     * Set by createPayment; verifyPayment reads its request token and secret, so it must be
     * non-null before a verifier arrives.
     */
    PaymentSession paymentSession;

    /**
     * Builds the client from the key and secret string resources and opens a session for the
     * plan's amount. An exception or a null session ends the activity with onCancel; otherwise the
     * authorization page loads and the dialog stays up until onPageFinished.
     */
    private void createPayment() {
        progressDialog.show();
        task = new AsyncTask<Void, Void, Void>() {
            // Carries a failure from the background thread to onPostExecute, which runs on the UI
            // thread.
            Exception exception = null;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Logger.debug("BlueViaPurchaseActivity", "Creating client in mode: %s", environment.toString());
                    client = new PaymentClient(getApplicationContext(), environment,
                        getApplicationContext().getString(R.string.bluevia_testing_key),
                        getApplicationContext().getString(R.string.bluevia_testing_secret));
                    PaymentRequest request = new PaymentRequest(plan.billerPlanId, plan.title);
                    paymentSession = client.startPayment(amountCents, productId, request);
                }
                catch(Exception e) {
                    progressDialog.dismiss();
                    Logger.logException("BlueViaPurchaseActivity", e);
                    exception = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                progressDialog.dismiss();
                super.onPostExecute(result);
                if (exception != null) {
                    finish();
                    BlueViaUtils.msListener.onCancel();
                }
                else if (paymentSession != null) {
                    // load url
                    progressDialog.show();
                    Uri uri = Uri.parse(paymentSession.getAuthorizationUrl());
                    webView.loadUrl(uri.toString());
                }
                else {
                    finish();
                    BlueViaUtils.msListener.onCancel();
                }

            }
        };
        task.execute();
    }

    /**
     * Needs client and paymentSession from createPayment; the verifier comes from the success URL
     * parsed in onPageFinished.
     */
    private void verifyPayment(final String verifier) {
        progressDialog.show();
        task = new AsyncTask<Void, Void, Void>() {
            Exception exception;
            OAuthToken token;
            PaymentOrder order;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String requestToken = paymentSession.getToken();
                    String requestTokenSecret = paymentSession.getSecret();
                    // Exchanges the session's request token and secret plus the verifier for an
                    // access token; a null token later blocks submission.
                    token = client.requestToken(requestToken, requestTokenSecret, verifier);

                    order = client.initOrder(amountCents, productId);
                    PaymentStatusResponse statusResponse = null;
                    // Sleeps 1.5 seconds before every poll, so the first status arrives about 1.5
                    // seconds after the order is created. An interrupt returns with no exception,
                    // and onPostExecute then judges the order as initOrder left it.
                    do {
                        // wait before polling again. stop if we're interrupted
                        try { Thread.sleep(1500); } catch (InterruptedException e) { e.printStackTrace(); return null; }
                        statusResponse = client.pollStatus(order.getOrderId());
                        Logger.debug("BlueViaPurchaseActivity", "Got payment status :%s", statusResponse.getStatus());
                    } while (statusResponse.getStatus() == PaymentStatusResponse.Status.PENDING);

                    // onPostExecute reads the status from the order, so the final polled status
                    // and PIN are copied onto it.
                    order.setStatus(statusResponse.getStatus()); // set the status
                    order.setPin(statusResponse.getPin()); // set the pin
                }
                catch(Exception e) {
                    progressDialog.dismiss();
                    exception = e;
                    e.printStackTrace();
                }
                finally {
                    // Runs on success and on failure, so the client is closed after every
                    // verification attempt.
                    client.close();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                // Submits when there is no exception, token and order exist, and the status is
                // SUCCESS or isPinRequired is false; any other status with a required PIN cancels.
                if (exception == null && token != null && order != null && (
                        order.getStatus() == PaymentStatusResponse.Status.SUCCESS || !order.isPinRequired()))
                    submitPurchase(order);
                else
                {
                    finish();
                    BlueViaUtils.msListener.onCancel();
                }
            }
        };

        task.execute();
    }

    private void submitPurchase(final PaymentOrder order)
    {
        progressDialog.show();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BlueViaPurchaseActivity.this);

        task = new AsyncTask<Void, Void, Void>() {

            Exception exception;

            @Override
            protected Void doInBackground(Void... params) {
                SharedPreferences.Editor editor = prefs.edit();
                try {
                    PurchaseApi.reportBluePurchase(lmsSessionId, order.getOrderId(), plan.billerPlanId, plan.id);
                    // Purchase went well
                    if (prefs.contains("com.velbetec.lms.services.PURCHASE_DATA"))
                        editor.remove("com.velbetec.lms.services.PURCHASE_DATA");
                    if (prefs.contains("com.velbetec.lms.services.LMS_ERROR_CODE"))
                        editor.remove("com.velbetec.lms.services.LMS_ERROR_CODE");

                } catch (LmsException lmse) {
                    int errorCode = lmse.getErrorCode();
                    // An LmsException with code 104 or 103 stores no retry data; any other code is
                    // stored next to the purchase data.
                    if (errorCode != 104 &&
                            errorCode != 103) {
                        editor.putString("com.velbetec.lms.services.PURCHASE_DATA", order.getOrderId()
                                + "@@" + plan.billerPlanId + "@@" + plan.id);
                        editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", errorCode);
                    }
                    progressDialog.dismiss();
                    lmse.printStackTrace();
                    exception = lmse;
                }
                catch (Exception e2)
                {
                    // Store the purchase so it can be retried
                    editor.putString("com.velbetec.lms.services.PURCHASE_DATA", order.getOrderId()
                            + "@@" + plan.billerPlanId + "@@" + plan.id);
                    // Failures other than LmsException are stored with code -1 so they can be
                    // retried.
                    editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", -1);
                    progressDialog.dismiss();
                    e2.printStackTrace();
                    exception = e2;
                }

                // Committed once after both success and failure, so the removals or the stored
                // retry data are written together.
                editor.commit();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                // Inform the controller - it may be an exception...
                if (exception != null) {
                    finish();
                    BlueViaUtils.msListener.onException(exception);
                }
                else { // ..or a completed purchase
                    finish();
                    BlueViaUtils.msListener.onComplete();
                }
            }
        };

        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bluevia_purchase_activity);

        progressDialog = ProgressDialogs.create(0, this, "",
                getText(R.string.purchase_spinner_text));
        progressDialog.show();

        webView = (WebView)findViewById(ViewResources.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // Software rendering is set for this web view only.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient() {

            // Checks view.getUrl rather than the url argument; pages whose URL lacks "/success/"
            // only dismiss the dialog.
            public void onPageFinished(WebView view, String url) {

                progressDialog.dismiss();
                String result = view.getUrl();
                if (result != null) {
                    Logger.debug("BlueViaPurchaseActivity", "Finished loading page: %s", result);
                    if (result.contains("/success/")) {
                        String[] components = result.split("/");
                        String verifier = components[7];
                        Logger.debug("BlueViaPurchaseActivity", "Got verifier: %s", verifier);
                        // Stops loading and hides the page so it stays out of view while the
                        // verifier is checked.
                        view.stopLoading();
                        view.setVisibility(View.INVISIBLE);
                        verifyPayment(verifier);
                    }
                }
                else
                    super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.debug("BlueViaPurchaseActivity", "Started loading page: %s", url);
                // Shown at each page start and dismissed at each page finish, so the spinner
                // tracks redirects.
                progressDialog.show();
            }
        });

        Intent intent = getIntent();

        // Rebuilds the plan from the Object[] written by plan.toValues in BlueViaUtils.doPurchase.
        plan = new PurchasePlan2((Object[]) intent.getSerializableExtra(BlueViaUtils.PURCHASE_PLAN_KEY));
        amountCents = (int)Math.ceil(plan.price.doubleValue() * 100);
        productId = plan.priceCurrency;
        lmsSessionId = intent.getStringExtra(BlueViaUtils.LMS_SESSION_ID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Create a new payment request
        Intent intent = getIntent();
        // Runs on every resume, reading the sandbox flag and starting a fresh payment session each
        // time.
        environment = intent.getBooleanExtra(BlueViaUtils.IS_SANDBOX_KEY, false) ? ApiMode.SANDBOX : ApiMode.LIVE;
        createPayment();
    }
}
