/*
 * Runs one Market purchase screen. onCreate reads the plan, session id and user name from the
 * intent, attaches its own BillingService, registers an observer with MarketBillingHelper and asks
 * whether billing is supported. Once support is confirmed, the observer starts a restore if none
 * has completed and then the purchase, with a JSON developer payload and a progress dialog; the
 * purchase state reported back picks the MarketUtils listener callback and closes the activity.
 * The observer is registered in onStart and dropped in onStop, and onDestroy unbinds the billing
 * service.
 */
package com.velbetec.payments.market;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import app.purchase.PurchasePlan2;
import app.telemetry.Logger;
import app.ui.dialog2.ProgressDialogs;

import com.velbetec.payments.PaymentResources;
import com.velbetec.payments.market.Consts.ResponseCode;
import com.velbetec.payments.playstore.utils.VerificationStatus;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketBuyingActivity extends Activity {
	private MarketBuyingObserver listener;
	private Handler handler;

	private BillingService billingService;
	private String sessionId;
	private PurchasePlan2 purchasePlan;
	private ProgressDialog progressDialog;
	private String userName;

	private class MarketBuyingObserver extends MarketObserver {
		public MarketBuyingObserver(Handler handler) {
			super(MarketBuyingActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Logger.debug("SP MarketBuyingActivity", "supported: " + supported);
			if (supported) {
				// The restore is started but not awaited; the purchase request follows at once.
				ensureDatabaseInitialized();
				startPurchase();
			} else {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
				finish();
			}
		}

		@Override
		public void onPurchaseStateChanged(VerificationStatus purchaseState, String itemId, int quantity,
		        long purchaseTime, String developerPayload) {
			Logger.debug("SP MarketBuyingActivity", "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Only PURCHASED, CANCELED and NOT_VERIFIED finish the activity; any other state
			// leaves it open for a later change. NOT_VERIFIED reaches onException with a null
			// exception.
			if (purchaseState == VerificationStatus.PURCHASED) {
				MarketUtils.msListener.onComplete();
			} else if (purchaseState == VerificationStatus.CANCELED) {
				MarketUtils.msListener.onCancel();
			} else if (purchaseState == VerificationStatus.NOT_VERIFIED) {
				MarketUtils.msListener.onException(null);
			} else {
				return;
			}
			finish();
		}

		@Override
		public void onRequestPurchaseResponse(final BillingService.PurchaseRequest request,
		        final ResponseCode responseCode) {
			Logger.debug("SP MarketBuyingActivity", request.productId + ": " + responseCode);
			// This response only logs or dismisses the spinner; the activity stays open until
			// onPurchaseStateChanged reports a final state.
			if (responseCode == ResponseCode.RESULT_OK) {
				Logger.debug("SP MarketBuyingActivity", "purchase was successfully sent to server");
			} else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
				Logger.debug("SP MarketBuyingActivity", "user canceled purchase");
				if (progressDialog != null) {
					progressDialog.dismiss();
				} else {
					return;
				}
			} else {
				Logger.debug("SP MarketBuyingActivity", "purchase failed");
				if (progressDialog != null) {
					progressDialog.dismiss();
				} else {
					return;
				}
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactionsRequest request,
		        ResponseCode responseCode) {
			if (responseCode == ResponseCode.RESULT_OK) {
				Logger.debug("SP MarketBuyingActivity", "completed RestoreTransactions request");
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("db_initialized", true);
				edit.commit();
			} else {
				Logger.debug("SP MarketBuyingActivity", "RestoreTransactions error: " + responseCode);
				// A failed restore closes the activity.
				finish();
			}
		}
	}

	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Only the two known dialog ids finish the activity when dismissed; any other id returns
		// null with no listener.
		boolean finishOnDismiss = true;
		switch (id) {
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialog = createMessageDialog(R.string.market_billing_not_supported_title,
			        R.string.market_billing_not_supported_message);
			break;
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createMessageDialog(R.string.market_cannot_connect_title,
			        R.string.market_cannot_connect_message);
			break;
		default:
			dialog = null;
			finishOnDismiss = false;
			break;
		}
		if (finishOnDismiss) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The plan arrives as a serialized Object[] and is rebuilt into a PurchasePlan2.
		purchasePlan = new PurchasePlan2((Object[]) getIntent().getSerializableExtra(
		        "PURCHASE_PLAN_KEY"));
		sessionId = getIntent().getStringExtra("LMS_SESSION_ID");
		userName = getIntent().getStringExtra("USER_NAME_KEY");
		handler = new Handler();
		listener = new MarketBuyingObserver(handler);
		billingService = new BillingService();
		// The service is made with new rather than started, so attach must give it this activity
		// as Context before any binding.
		billingService.attach(this);
		// Registered before the support check so the observer is in place for its answer; onStart
		// registers again with the same values.
		MarketBillingHelper.register(listener, sessionId, purchasePlan);
		// False means neither a send nor a bind was possible; the support answer itself is stored
		// by the request, not returned here.
		boolean supported = billingService.checkBillingSupported();
		if (!supported) {
			showDialog(DIALOG_CANNOT_CONNECT_ID);
		}
	}

	private Dialog createMessageDialog(int titleId, int messageId) {
		final Uri supportUri = Uri.parse(localizeUrl(getString(R.string.market_help_url)));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId)
		        .setCancelable(false).setPositiveButton(android.R.string.ok, null)
		        .setNegativeButton(R.string.market_learn_more_button, new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        Intent intent = new Intent(Intent.ACTION_VIEW, supportUri);
				        startActivity(intent);
			        }
		        });
		return builder.create();
	}

	/**
	 * Replaces the %lang% and %region% tokens with the lower-case language and
	 * country of the default locale.
	 */
	private String localizeUrl(String url) {
		if (url.contains("%lang%") || url.contains("%region%")) {
			Locale locale = Locale.getDefault();
			// For language de and country AT, a path /%lang%/%region%/ becomes /de/at/.
			url =
			        url.replace("%lang%", locale.getLanguage().toLowerCase()).replace(
			                "%region%",
			                locale.getCountry().toLowerCase());
		}
		return url;
	}

	public void startPurchase() {
		JSONObject data = new JSONObject();
		// The payload carries user, plan_id and biller_plan_id; a JSONException only skips the
		// keys after it, and the purchase still goes ahead.
		try {
			data.put("user", userName);
			data.put("plan_id", purchasePlan.id);
			data.put("biller_plan_id", purchasePlan.billerPlanId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		progressDialog =
		        ProgressDialogs.create(0, this, "",
		                getText(R.string.purchase_spinner_text));
		progressDialog.show();
		// The item id sent to the Market is the plan's biller id, not its own id.
		boolean requestSentSuccessfully =
		        billingService.requestPurchase(purchasePlan.billerPlanId, data.toString());
		if (!requestSentSuccessfully) {
			progressDialog.dismiss();
			// Dismissing this dialog finishes the activity through its dismiss listener.
			showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (billingService != null) {
			billingService.unbind();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			Logger.debug("SP MarketBuyingActivity", "onNewIntent was called with new purchase plan");
			// Only the plan is replaced; session id and user name keep their onCreate values, and
			// the plan held by MarketBillingHelper changes only at the next register in onStart.
			purchasePlan = new PurchasePlan2((Object[]) intent.getSerializableExtra(
			        "PURCHASE_PLAN_KEY"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		MarketBillingHelper.register(listener, sessionId, purchasePlan);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the register in onStart, so the observer is registered only between onStart
		// and onStop.
		MarketBillingHelper.unregister(listener);
	}

	/*
	 * Performs a RESTORE_TRANSACTIONS request unless the preferences record
	 * that one already completed.
	 */
	private void ensureDatabaseInitialized() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// A missing flag counts as not initialized; it is set only after a restore answered with
		// RESULT_OK.
		if (!prefs.getBoolean("db_initialized", false)) {
			billingService.restoreTransactions();
		}
	}
}
