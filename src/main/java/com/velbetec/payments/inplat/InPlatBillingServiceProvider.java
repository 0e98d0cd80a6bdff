/*
 * Reports an in-platform purchase to the purchase API off the main thread and turns the outcome
 * into one PurchaseListener callback. The AsyncTask's background step sets the purchased and
 * cancelled flags, the exception and an error code, and onPostExecute picks onComplete,
 * onException or onCancel from them. Only the cancel path first saves the session and plan in the
 * default shared preferences.
 */
package com.velbetec.payments.inplat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.purchase.LmsException;
import app.purchase.PurchaseApi;
import app.purchase.PurchasePlan2;
import app.telemetry.Logger;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;

import java.io.IOException;

import org.xml.sax.SAXException;

public class InPlatBillingServiceProvider extends BillingServiceProvider {
	private static final String TAG = "SP_MegaphoneBillingServiceProvider";
	private static final InPlatBillingServiceProvider mInstance = new InPlatBillingServiceProvider();

	public InPlatBillingServiceProvider() {
		super();
	}

	public static InPlatBillingServiceProvider getInstance() {
		return mInstance;
	}

	@Override
	public void doPurchase(final Activity activity, final PurchasePlan2 plan, final PurchaseListener listener,
	        final String sessionId, final String userId) {
		(new AsyncTask<Void, Void, Void>() {
			boolean purchased = false;
			boolean cancelled = false;
			Exception exception = null;
			// Stays -1 unless an LmsException supplies a code, so SAX, IO and any other failure is
			// saved with -1.
			int errorCode = -1;

			@Override
			protected void onPostExecute(Void result) {
				// Saves data as sessionId@@planId, so session "s1" and plan "p7" give "s1@@p7",
				// under the same keys BillingService writes for failed verifications.
				if (!purchased && cancelled) {
					// Reporting the purchase failed - storing its data in the
					// preferences.
					String data = sessionId + "@@" + plan.id;

					final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity
					        .getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("com.velbetec.lms.services.PURCHASE_DATA", data);
					editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", errorCode);
					editor.commit();
					listener.onCancel();
				} else if (!purchased && !cancelled) {
					listener.onException(exception);
				} else if (purchased) {
					listener.onComplete();
				}
			}

			@Override
			protected Void doInBackground(final Void... args) {
				try {
					purchased = PurchaseApi.reportInPlatPurchase(sessionId, plan.id);
				} catch (LmsException e) {
					errorCode = e.getErrorCode();
					purchased = false;
					// Codes 103 and 104 leave cancelled false, so nothing is saved and onException
					// gets the exception; every other code takes the saving cancel path.
					if (errorCode != 104
					        && errorCode != 103) {
						cancelled = true;
					} else {
						cancelled = false;
					}
					Logger.logException(TAG, e);
					exception = e;
				} catch (SAXException e) {
					Logger.logException(TAG, e);
					purchased = false;
					cancelled = true;
					exception = e;
				} catch (IOException e) {
					Logger.logException(TAG, e);
					purchased = false;
					cancelled = true;
					exception = e;
				} catch (Exception e) {
					Logger.logException(TAG, e);
					purchased = false;
					cancelled = true;
					exception = e;
				}
				return null;
			}

		}).execute();
	}

	@Override
	public boolean retryPurchase(String purchaseData, String userName) {
		return false;
	}
}
