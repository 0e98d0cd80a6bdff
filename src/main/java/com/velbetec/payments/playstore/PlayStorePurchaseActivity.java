/*
 * Runs one Play Store purchase in its own screen. onCreate reads the plan, session id and user
 * name from the launching intent, builds a PlaystoreVerifier from them and starts billing setup. A
 * successful setup calls startPurchase, which shows a spinner and launches the purchase flow. The
 * activity result goes back to the verifier on a background task, and purchaseListener turns the
 * response code into one call on the shared PlaystoreUtils.msListener before closing the spinner
 * and finishing. msListener must already be set when this activity starts, which
 * PlaystoreUtils.doPurchase does.
 */
package com.velbetec.payments.playstore;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import app.telemetry.Logger;
import app.log.tags.LogTagNames;
import app.ui.dialog2.ProgressDialogs;
import app.purchase.PurchasePlan2;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.playstore.billing.BillingResult;
import com.velbetec.payments.playstore.billing.PurchaseInfo;
import com.velbetec.payments.playstore.utils.BillingHelper;
import com.velbetec.payments.playstore.utils.PlaystoreUtils;
import com.velbetec.payments.playstore.utils.PlaystoreVerifier;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** Activity which handles a single purchase. */
public class PlayStorePurchaseActivity extends Activity {
	/**
	 * Stays null until startPurchase runs, which is why the purchase callback and onDestroy both
	 * check it before dismissing.
	 */
	private ProgressDialog progressDialog;
	private PlaystoreVerifier helper;
	private String userName, lmsSessionId;
	/**
	 * Rebuilt from the intent's serialized values in onCreate and replaced by onNewIntent;
	 * startPurchase reads its id and billerPlanId.
	 */
	private PurchasePlan2 purchasePlan;
	private final static String LOG_TAG = "SP" + LogTagNames.IN_APP_BILLING_TAG + " PlayStorePurchaseActivity"; 

	/**
	 * Creates a warning dialog with an OK button and a button opening the market help page.
	 * 
	 * @param title
	 * 			the title resource of the dialog
	 * @param message
	 * 			the message resource of the dialog
	 */
	private Dialog createErrorDialog(final int title, final int message) {
		// The URL is resolved when the dialog is built, so the learn-more button opens the page
		// for the locale current at that moment.
		final Uri uri = Uri.parse(localizeUrl(getString(R.string.market_help_url)));

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is not cancelable, so the user leaves it through OK or learn more; either
		// button dismisses it and runs the dismiss listener added in onCreateDialog.
		builder.setTitle(title)
		.setIcon(android.R.drawable.stat_sys_warning)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, null) //just dismiss the dialog
		.setNegativeButton(R.string.market_learn_more_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				PlayStorePurchaseActivity.this.startActivity(intent);
			}
		});
		return builder.create();
	}

	/** Replaces the %lang% and %region% placeholders of the url with the default locale's values. */
	private String localizeUrl(String url) {
		// Both placeholders are replaced once either is present; with default locale en_US, a URL
		// containing /%lang%/%region%/ becomes /en/us/. A URL without them comes back unchanged.
		if (url.contains("%lang%") || url.contains("%region%")) {
			Locale locale = Locale.getDefault();
			url = url.replace("%lang%", locale.getLanguage().toLowerCase(locale))
					.replace("%region%", locale.getCountry().toLowerCase(locale));
		}
		return url;
	}


	/** 
	 * Shows the progress dialog and launches the purchase flow for the current purchase plan.
	 */
	public void startPurchase() {
		//In case we are in Sandbox mode
		String productId;
		// The sandbox preference swaps the plan's billerPlanId for a fixed test product id, and
		// that same id is written into extraData as biller_plan_id.
		if (BillingServiceProvider.getUseSandboxPreferenceValue(this)) {
			productId = "android.test.purchased";
			Logger.debug(LogTagNames.IN_APP_BILLING_TAG, "entered SANDBOX MODE");
		} else {
			productId = purchasePlan.billerPlanId;
		}

		// Ties the purchase to the user and plan. A JSONException is only printed, so the purchase
		// still starts with the keys added before the failure.
		final JSONObject extraData = new JSONObject();
		try {
			extraData.put("user", userName);
			extraData.put("plan_id", purchasePlan.id);
			extraData.put("biller_plan_id", productId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		progressDialog = ProgressDialogs.create(0, PlayStorePurchaseActivity.this, "", this.getText(R.string.purchase_spinner_text));
		progressDialog.show();
		// The outcome comes back later through onActivityResult and purchaseListener, and
		// purchaseListener dismisses the spinner.
		helper.purchase(this, productId, 1, purchaseListener, extraData.toString());
	}

	/**
	 * Maps the response code to one msListener call. Success calls onComplete, and -1005 reports
	 * USER_CANCELED. -1003 passes on the first verification error, or calls onCancel if there is
	 * none. Codes 7, 3, 4 and 5 report their named PurchaseResult, and any other code reports
	 * GENERAL_ERROR.
	 */
	private BillingHelper.PurchaseCallback purchaseListener = new BillingHelper.PurchaseCallback() {
		@Override
		public void onPurchaseFinished(BillingResult result, PurchaseInfo info) {
			int code = result.getResponseCode();
			Logger.debug(LOG_TAG, "Purchase finished: " + result + ", purchase: " + info + ", response code: " + code);

			if (result.isSuccess()) {
				Logger.debug(LOG_TAG, "purchase was successfully sent to server");
				PlaystoreUtils.msListener.onComplete();
			}
			else if (code == -1005) {
				Logger.debug(LOG_TAG, "user canceled purchase");
				PlaystoreUtils.msListener.onError(PurchaseListener.PurchaseResult.USER_CANCELED);
			} 
			else if (code == -1003) {
				// report the first verification error if there is one, otherwise treat as canceled
				if (result.getDetails() != null && result.getDetails().getErrors().size() >0) {
					// Only the first recorded error is passed on, even when verification recorded
					// several.
					PlaystoreUtils.msListener.onException((Exception) result.getDetails().getErrors().get(0));
				} else {
					PlaystoreUtils.msListener.onCancel();
				}
			}
			else if (code == 7) {
				PlaystoreUtils.msListener.onError(PurchaseListener.PurchaseResult.ALREADY_PURCHASED);
			}
			else if (code == 3) {
				Logger.debug(LOG_TAG, "purchase failed - billing unavailable");
				PlaystoreUtils.msListener.onError(PurchaseListener.PurchaseResult.BILLING_UNAVAILABLE);
			}
			else if (code == 4) {
				Logger.debug(LOG_TAG, "purchase failed - item unavailable");
				PlaystoreUtils.msListener.onError(PurchaseListener.PurchaseResult.ITEM_UNAVAILABLE);
			}
			else if (code == 5) {
				Logger.debug(LOG_TAG, "purchase failed - developer error");
				PlaystoreUtils.msListener.onError(PurchaseListener.PurchaseResult.DEVELOPER_ERROR);
			}
			else {
				Logger.debug(LOG_TAG, "purchase failed - general error");
				PlaystoreUtils.msListener.onError(PurchaseListener.PurchaseResult.GENERAL_ERROR);
			}

			// Dismissal and finish are posted to the UI thread, so they run there whatever thread
			// delivers this callback; the activity finishes after every outcome.
			PlayStorePurchaseActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null){
						progressDialog.dismiss();
					}
					finish();

				}
			});
		}
	};

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is handled on an AsyncTask's background thread, off the UI thread.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return helper.handleActivityResult(requestCode, resultCode, data);
			}

		}.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The plan arrives as a serialized Object[], put there by PlaystoreUtils.doPurchase from
		// purchasePlan.toValues(), and is rebuilt here.
		purchasePlan = new PurchasePlan2((Object[])this.getIntent().getSerializableExtra(PlaystoreUtils.PURCHASE_PLAN_KEY));
		lmsSessionId = this.getIntent().getStringExtra(PlaystoreUtils.LMS_SESSION_ID_KEY);
		userName = this.getIntent().getStringExtra(PlaystoreUtils.USER_NAME_KEY);

		helper = new PlaystoreVerifier(this, lmsSessionId, purchasePlan);

		helper.enableDebugLogging(true, LOG_TAG);
		helper.startSetup(new BillingHelper.SetupCallback() {
			@Override
			public void onSetupFinished(BillingResult result) {
				Logger.debug(LOG_TAG, "Setup finished.");
				// A failed setup shows the billing-not-supported (code 3) or cannot-connect dialog,
				// whose dismissal reports the purchase as canceled.
				if (result.isSuccess()) {
					Logger.debug(LOG_TAG, "Setup successful.");
					startPurchase();
				} else {
					showDialog(result.getResponseCode() == 3 ? 3 : 1);
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		int title;
		int message;
		Dialog returnVal = null;
		boolean setDetailedOnDismissListener = false;
		// Only ids 1 and 3 are handled. Both build the same warning dialog with different texts
		// and get the dismiss listener that reports a cancel and finishes.
		switch(id){
		case 1:
			title = R.string.market_cannot_connect_title;
			message = R.string.market_cannot_connect_message;
			setDetailedOnDismissListener = true;
			returnVal = createErrorDialog(title, message);
			break;
		case 3:
			title = R.string.market_billing_not_supported_title;
			message = R.string.market_billing_not_supported_message;
			setDetailedOnDismissListener = true;
			returnVal = createErrorDialog(title, message);
			break;
		}

		if (setDetailedOnDismissListener) {
			returnVal.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					PlaystoreUtils.msListener.onCancel();
					PlayStorePurchaseActivity.this.finish();
				}
			});
		}

		return returnVal;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps the spinner from outliving the activity when it is destroyed before the purchase
		// callback runs.
		if (progressDialog != null){
			progressDialog.dismiss();
		}
		if (helper != null)
			helper.dispose();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if (intent != null){
			Logger.debug(LOG_TAG, "onNewIntent was called with new purchase plan");
			// Replaces the plan that a later startPurchase call reads.
			purchasePlan = new PurchasePlan2((Object[])intent.getSerializableExtra(PlaystoreUtils.PURCHASE_PLAN_KEY));
		}
	}

}
