/*
 * Runs Turkcell in-app purchases through InAppPurchaseManager and then reports the payment to the
 * server via PurchaseApi. doPurchase or createPurchaseButton stores the activity, listener,
 * session id and plan in fields of the shared singleton; the purchase dialog calls back cancel,
 * error or success on this object, and success starts verifyPayment, which reads those fields.
 * Only one purchase's state is held at a time, and a later call replaces it. A report that fails
 * with a retryable error is saved in default shared preferences as "billingServiceId@@planId",
 * which retryPurchase later parses and resends.
 */
package com.velbetec.payments.turkcell;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import app.callback.PurchaseCallback;
import app.error.ProxyException;
import app.purchase2.InAppPurchaseManager;
import app.telemetry.Logger;
import app.ui.dialog2.ProgressDialogs;
import app.purchase.LmsException;
import app.purchase.PurchaseApi;
import app.purchase.PurchasePlan2;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;

public class TurkcellBillingServiceProvider extends BillingServiceProvider implements PurchaseCallback {

    private static final TurkcellBillingServiceProvider mInstance = new TurkcellBillingServiceProvider();
    private static final String TAG = "SP_Turkcell";
    private PurchaseListener mBuyListener;
    private Activity mActivity;
    private String mSessionId;
    private PurchasePlan2 mPlan;

    public static TurkcellBillingServiceProvider getInstance() {
        return mInstance;
    }

    @Override
    public View createPurchaseButton(Activity activity, PurchasePlan2 plan, PurchaseListener buyListener,
                                     String sessionId, String accountId, ViewGroup.LayoutParams params)
    {
        mActivity = activity;
        mBuyListener = buyListener;
        mSessionId = sessionId;
        mPlan = plan;

        Context ctx = activity.getApplicationContext();

        // accountId is passed as the factory's extra value.
        PurchaseButtonFactory btnFactory = new PurchaseButtonFactory(this, ctx, params,
                plan, buyListener, sessionId, accountId);
        Object btn = btnFactory.runOnUiAndWait(activity);

        return (View) btn;
    }

    @Override
    public void doPurchase(final Activity activity, final PurchasePlan2 plan, final PurchaseListener buyListener, String accountId, String extraData)
    {
        mActivity = activity;
        mBuyListener = buyListener;
        // Here the account id, not a session id, becomes mSessionId, which verifyPayment passes as
        // the first argument of reportPayment.
        mSessionId = accountId;
        mPlan = plan;
        try {
            InAppPurchaseManager ipm = InAppPurchaseManager.getInstance();
            // The proxy base URL comes from default shared preferences under the settings key,
            // falling back to the packaged default URL when none is stored.
            ipm.setBaseUrl(PreferenceManager.getDefaultSharedPreferences(activity).getString(
                    activity.getString(R.string.settings_turkcell_proxy_url_key), activity.getString(R.string.turkcell_proxy_url)));
            String assetKey = activity.getString(R.string.turkcell_application_id);

            // The asset is looked up by application id and the plan's billerPlanId; this object
            // receives the dialog's cancel, error or success callback.
            ipm.showPurchaseDialog(ipm.getAssetInfo(assetKey, plan.billerPlanId), activity, this);
        } catch (ProxyException e) {
            Logger.logException(TAG, e);

        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    @Override
    public boolean retryPurchase(String accountId, String purchaseData) {
        // purchaseData has the form written by verifyPayment; e.g. "svc@@42" gives
        // billingServiceId "svc" and planId 42.
        String[] elements = purchaseData.split("@@");
        // get billing service id and plan id from persisted purchase data
        String billingServiceId = elements[0];
        long planId = Long.parseLong(elements[1]);
        // retry to report the purchase
        try {
            // Only exceptions from reportPayment are mapped to false; a malformed planId throws
            // from parseLong above, outside this try.
            return PurchaseApi.reportPayment(accountId, billingServiceId, planId, "");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void cancel() {
        Logger.info(TAG, "Turkcell Purchase canceled.");
        // Both user cancel and error end as onCancel on the listener stored by the latest
        // doPurchase or createPurchaseButton.
        mBuyListener.onCancel();
    }

    @Override
    public void success() {
        // The listener is told only after the payment report in verifyPayment finishes.
        verifyPayment();
    }

    @Override
    public void error(String error) {
        Logger.error(TAG, "Turkcell Purchase failed: " + error);
        mBuyListener.onCancel();
    }

    public void verifyPayment()
    {
        // Preferences use the activity captured here, while the billing service id, session id and
        // plan are read from the fields when the background step runs.
        final Context context = this.mActivity;
        AsyncTask<Void, Void, Exception> verifyPaymentTask = new AsyncTask<Void, Void, Exception>() {
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                // The spinner stays up until onPostExecute, or until an error path dismisses it
                // earlier.
                progressDialog = ProgressDialogs.create(0, mActivity, "", mActivity.getText(R.string.purchase_spinner_text));
                progressDialog.show();
            }

            @Override
            protected Exception doInBackground(Void... params) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefsEditor = preferences.edit();
                try {
                    waitInitialize();
                    PurchaseApi.reportPayment(mSessionId, TurkcellBillingServiceProvider.this.mActivity
                            .getString(R.string.billing_service_id), mPlan.id, "");

                    // If we went here, data was sent successfully to server and we don't need to save it.
                    if (preferences.contains("com.velbetec.lms.services.PURCHASE_DATA"))
                        prefsEditor.remove("com.velbetec.lms.services.PURCHASE_DATA");
                    if (preferences.contains("com.velbetec.lms.services.LMS_ERROR_CODE"))
                        prefsEditor.remove("com.velbetec.lms.services.LMS_ERROR_CODE");
                } catch (LmsException e) {
                    // When reporting a purchase, server may return errors which indicate
                    // no need to try again to report it.
                    // errorCode != 103 && errorCode != 104 are errors for which we will try to report again.
                    int errorCode = e.getErrorCode();
                    // E.g. code 500 for plan 42 stores the billing service id joined to 42 with
                    // "@@" and error code 500, while 103 or 104 stores nothing.
                    if (errorCode != 104 && errorCode != 103) {
                        // If something went wrong: server is down or some other type of error we didn't expect,
                        // save data for retrying later.
                        prefsEditor.putString("com.velbetec.lms.services.PURCHASE_DATA", TurkcellBillingServiceProvider.this.mActivity
                                .getString(R.string.billing_service_id)
                                + "@@" + String.valueOf(mPlan.id));
                        prefsEditor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", errorCode);
                    }

                    progressDialog.dismiss();
                    e.printStackTrace();
                    return e;
                } catch (Exception e) {
                    // If something went wrong: server is down or some other type of error we didn't expect,
                    // save data for retrying later.
                    prefsEditor.putString("com.velbetec.lms.services.PURCHASE_DATA", TurkcellBillingServiceProvider.this.mActivity
                            .getString(R.string.billing_service_id)
                            + "@@" + String.valueOf(mPlan.id));
                    // -1 marks a failure that was not an LmsException.
                    prefsEditor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", -1);

                    progressDialog.dismiss();
                    e.printStackTrace();
                    return e;
                } finally {
                    // Committing in finally writes the removals or the retry data on every path,
                    // synchronously on the background thread.
                    prefsEditor.commit();
                }

                // null tells onPostExecute the report succeeded.
                return null;
            }

            @Override
            protected void onPostExecute(Exception result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                // On success this is the only dismiss; the error paths already dismissed in the
                // background. A returned exception goes to onException, null to onComplete.
                if (result != null)
                    mBuyListener.onException(result);
                else
                    mBuyListener.onComplete();
            }

        };
        // Runs the report off the main thread; this method returns before it finishes.
        verifyPaymentTask.execute();
    }

}
