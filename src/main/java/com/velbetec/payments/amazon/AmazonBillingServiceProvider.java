/*
 * Drives an Amazon in-app purchase for a PurchasePlan2 and reports the result to the app's
 * backend. initProvider registers an AmazonPurchasingObserver and requests the Amazon user ID.
 * doPurchase or a PurchaseButtonView stores the plan, listener and session, and the observer calls
 * back into handlePurchaseResponse. For a successful purchase, verifyPayment reports from an
 * AsyncTask after waitInitialize has blocked until setUserId supplied the ID. Failures save a
 * retry string that retryPurchase can later replay.
 */
package com.velbetec.payments.amazon;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import app.purchase.LmsException;
import app.purchase.PurchaseApi;
import app.purchase.PurchasePlan2;
import app.telemetry.Logger;
import app.ui.dialog2.ProgressDialogs;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;

import java.net.SocketTimeoutException;

public class AmazonBillingServiceProvider extends BillingServiceProvider {

	private static final String TAG = "Amazon";
	public static final String LMS_SESSION_ID_KEY = "LMS_SESSION_ID";
	public static final String USER_NAME_KEY = "USER_NAME_KEY";
	public static final String PURCHASE_PLAN_KEY = "PURCHASE_PLAN_KEY";

	/**
	 * Single shared instance; the plan, listener, session and spinner fields are overwritten by
	 * each purchase, so only one purchase is tracked at a time.
	 */
	private static final AmazonBillingServiceProvider mInstance = new AmazonBillingServiceProvider();

	/**
	 * Lock and monitor for mUserId: setUserId assigns and notifies under it, and waitInitialize
	 * waits on it.
	 */
	private Object mUserIdSync = new Object();
	private String mUserId = null;

	public AmazonPurchasingObserver mObserver;

	private Context mCtx = null;

	private String mSessionId;

	private PurchaseListener mListener;

	private PurchasePlan2 mPlan;

	/**
	 * Created by doPurchase or PurchaseButtonView.compute; verifyPayment shows it, so one of those
	 * must run before a successful response arrives.
	 */
	ProgressDialog mSpinner;

	public static AmazonBillingServiceProvider getInstance() {
		return mInstance;
	}

	private void printReceipt(Receipt aReceipt) {
		String aMsg =
			String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s", aReceipt
				.getItemType(), aReceipt.getSku(), aReceipt.getSubscriptionPeriod());
		Logger.verbose(TAG, aMsg);
	}

	@Override
	public View createPurchaseButton(Activity aCtx, PurchasePlan2 aPlan, PurchaseListener aListener,
			String aSessionId, String aUserName, ViewGroup.LayoutParams mParams) {
		mPlan = aPlan;
		mListener = aListener;
		mSessionId = aSessionId;
		Context tmpCtx = aCtx.getApplicationContext();
		// The button is built by PurchaseButtonView.compute with the caller Activity, which also
		// creates mSpinner, and that result is cast back to View.
		return (View) (new PurchaseButtonView(this, tmpCtx, mParams, aPlan, aListener, aSessionId, aUserName))
			.runOnUiAndWait(aCtx);
	}

	@Override
	public void doPurchase(Activity aCtx, PurchasePlan2 aPlan, PurchaseListener aListener, String aSessionId,
			String aUserName) {
		initProvider(aCtx);
		mPlan = aPlan;
		mListener = aListener;
		mSessionId = aSessionId;
		mSpinner =
			ProgressDialogs.create(0, aCtx, "", aCtx.getText(R.string.purchase_spinner_text));
		// The outcome arrives asynchronously through the observer's onPurchaseResponse, which
		// calls handlePurchaseResponse.
		PurchasingManager.initiatePurchaseRequest(aPlan.billerPlanId);
	}

	@Override
	public String getStoreUrlForApp(Context aCtx) {
		return aCtx.getString(R.string.amazon_store_url_format, aCtx.getPackageName());
	}

	@Override
	public String getUserId() {
		return mUserId;
	}

	public void handlePurchaseResponse(PurchaseResponse aResponse) {
		// FAILED and INVALID_SKU cancel and SUCCESSFUL is verified with the backend; any other
		// status gets no listener callback.
		switch (aResponse.getPurchaseRequestStatus()) {
			case FAILED:
			case INVALID_SKU:
				mListener.onCancel();
				break;
			case SUCCESSFUL:
				verifyPayment(aResponse);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean initProvider(Context aCtx) {
		mCtx = aCtx;
		mObserver = new AmazonPurchasingObserver(aCtx, this);
		PurchasingManager.registerObserver(mObserver);
		// Reset and request happen under the lock, so a reply delivered through setUserId cannot
		// be wiped out by this reset.
		synchronized (mUserIdSync) {
			mUserId = null;
			PurchasingManager.initiateGetUserIdRequest();
		}
		return true;
	}

	@Override
	public boolean retryPurchase(String aSessionId, String aPurchaseInfo) {
		// Expects "userId@@receiptId@@planId", the format verifyPayment stores; "u1@@r9@@42" gives
		// plan id 42. Parsing runs outside the try, so fewer tokens or a non-numeric id throw to
		// the caller.
		String mTokens[] = aPurchaseInfo.split("@@");
		String aUserId = mTokens[0];
		String aReceiptId = mTokens[1];
		long aPlanId = Long.parseLong(mTokens[2]);
		try {
			return PurchaseApi.reportAmazonPurchase(aSessionId, aUserId, aReceiptId,
				aPlanId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	void setUserId(String aAmazonUserId) {
		synchronized (mUserIdSync) {
			mUserId = aAmazonUserId;
			mUserIdSync.notifyAll();
		}
	}

	public void verifyPayment(PurchaseResponse aResponse) {
		final Receipt receipt = aResponse.getReceipt();
		printReceipt(receipt);
		mSpinner.show();
		final Context ctx = mCtx;
		(new AsyncTask<Void, Void, Exception>() {

			@Override
			protected Exception doInBackground(Void... params) {
				Exception retVal = null;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
				SharedPreferences.Editor editor = prefs.edit();
				try {
					// Blocks this worker thread until the user ID is known, or throws
					// SocketTimeoutException after 5 s.
					waitInitialize();
					PurchaseApi.reportAmazonPurchase(mSessionId, getUserId(), receipt
						.getPurchaseToken(), mPlan.id);

					// everything was ok, clean up error data

					if (prefs.contains("com.velbetec.lms.services.PURCHASE_DATA")) {
						editor.remove("com.velbetec.lms.services.PURCHASE_DATA");
					}
					if (prefs.contains("com.velbetec.lms.services.LMS_ERROR_CODE")) {
						editor.remove("com.velbetec.lms.services.LMS_ERROR_CODE");
					}
				} catch (LmsException e) {
					// save data to retry when online
					int code = e.getErrorCode();
					// Error codes 103 and 104 save no retry data; any other backend error stores
					// the retry string and its code for retryPurchase.
					if (code != 104 && code != 103) {
						String retryData =
							getUserId() + "@@" + receipt.getPurchaseToken() + "@@" + mPlan.id;

						editor.putString("com.velbetec.lms.services.PURCHASE_DATA", retryData);
						editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", code);
						editor.commit();
					}
					mSpinner.dismiss();
					e.printStackTrace();
					retVal = e;
				} catch (Exception e) {
					// some other exception
					String retryData =
						getUserId() + "@@" + receipt.getPurchaseToken() + "@@" + mPlan.id;

					// Other failures store -1 as the code; the finally commit writes these, and on
					// success it writes the removals.
					editor.putString("com.velbetec.lms.services.PURCHASE_DATA", retryData);
					editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", -1);
					mSpinner.dismiss();
					retVal = e;
					e.printStackTrace();
				} finally {
					editor.commit();
				}
				return retVal;
			}

			protected void onPostExecute(Exception result) {
				super.onPostExecute(result);
				mSpinner.dismiss();
				if (result == null) {
					mListener.onComplete();
				} else {
					mListener.onException(result);
				}
			};
		}).execute();
	}

	@Override
	public void waitInitialize() throws SocketTimeoutException {
		synchronized (mUserIdSync) {
			if (mUserId == null) {
				try {
					mUserIdSync.wait(5000L);
					// A notify before the deadline sets mUserId, and a null after 5000 ms means
					// timeout. An interrupt is only logged, so the method then returns normally
					// even with no ID.
					if (mUserId == null) {
						throw new SocketTimeoutException();
					}
				} catch (InterruptedException aE) {
					Logger.errorWithThrowable(TAG, "Interrupted while waiting for user ID", aE);
				}
			}
		}
	}
}
