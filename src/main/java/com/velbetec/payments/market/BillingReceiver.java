package com.velbetec.payments.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.telemetry.Logger;

/**
 * Receives the Market's broadcasts and hands each to BillingService as a command: a notification
 * asks for the purchase information, purchase state changes and response codes go on as they are.
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent command = new Intent(context, BillingService.class);
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			command.setAction("com.velbetec.android.market.billings.GET_PURCHASE_INFORMATION");
			command.putExtra("notification_id", intent.getStringExtra("notification_id"));
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)
		        || "com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			command.setAction(action);
			command.putExtras(intent);
		} else {
			Logger.warning("SP MB_BillingReceiver", "unexpected action: " + action);
			return;
		}
		context.startService(command);
	}
}
