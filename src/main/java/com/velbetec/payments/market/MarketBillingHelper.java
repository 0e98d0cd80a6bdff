/*
 * Static relay between BillingService and the one MarketObserver registered for the current
 * purchase. register stores the observer together with the purchase's plan and LMS session; the
 * notify methods wrap each Market answer in a Runnable that post runs on the observer's handler,
 * so the observer is called on its activity's thread. Only one purchase is tracked at a time.
 */
package com.velbetec.payments.market;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.purchase.PurchasePlan2;
import app.telemetry.Logger;

import com.velbetec.payments.market.Consts.ResponseCode;
import com.velbetec.payments.playstore.utils.VerificationStatus;

/**
 * Passes what BillingService hears from the Market to the observer of the purchase under way,
 * and holds that purchase's plan and LMS session for the verification.
 */
public class MarketBillingHelper {
	/**
	 * Global state: a new register replaces the previous observer, session and plan.
	 */
	private static MarketObserver observer;
	private static String sessionId;
	private static PurchasePlan2 plan;

	public static synchronized void register(MarketObserver marketObserver, String lmsSessionId, PurchasePlan2 purchasePlan) {
		observer = marketObserver;
		sessionId = lmsSessionId;
		plan = purchasePlan;
	}

	/**
	 * The observer is cleared only if it is the one registered, so a late unregister from an older
	 * observer keeps a newer one; the plan and session are kept either way.
	 */
	public static synchronized void unregister(MarketObserver marketObserver) {
		if (observer == marketObserver) observer = null;
	}

	public static synchronized PurchasePlan2 getCurrentPlan() {
		return plan;
	}

	/** The LMS session that the purchase is reported under. */
	public static synchronized String getCurrentPayload() {
		return sessionId;
	}

	/** Runs the call on the observer's handler; nothing happens with no observer. */
	private static synchronized void post(Runnable call) {
		// With no observer the answer is logged and dropped.
		if (observer == null) {
			Logger.warning("SP MarketBillingHelper", "no observer for the Market's answer");
			return;
		}
		observer.handler.post(call);
	}

	public static void setBillingSupported(final boolean supported) {
		// The observer seen at call time is captured so the Runnable has a direct reference to
		// call.
		final MarketObserver o = observer;
		post(new Runnable() {
			public void run() {
				o.onBillingSupported(supported);
			}
		});
	}

	/** Opens the Market's checkout page from the observer's activity. */
	public static void startIntent(PendingIntent pendingIntent, Intent intent) {
		// With no observer registered, the checkout page is not opened and nothing is logged.
		MarketObserver o = observer;
		if (o == null) return;
		try {
			// The activity is used as the Context for sending the PendingIntent.
			pendingIntent.send(o.activity, 0, intent);
		} catch (PendingIntent.CanceledException e) {
			Logger.error("SP MarketBillingHelper", "checkout page canceled: " + e);
		}
	}

	public static void notifyPurchaseResponse(Context context, final BillingService.PurchaseRequest request,
	        final ResponseCode responseCode) {
		final MarketObserver o = observer;
		post(new Runnable() {
			public void run() {
				o.onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	public static void notifyRestoreResponse(Context context, final BillingService.RestoreTransactionsRequest request,
	        final ResponseCode responseCode) {
		final MarketObserver o = observer;
		post(new Runnable() {
			public void run() {
				o.onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}

	public static void notifyPurchase(Context context, final VerificationStatus state, final String itemId, String orderId,
	        final int quantity, final long purchaseTime, final String developerPayload) {
		final MarketObserver o = observer;
		post(new Runnable() {
			public void run() {
				o.onPurchaseStateChanged(state, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}
}
