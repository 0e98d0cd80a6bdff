/*
 * Logs every field of an incoming payment status broadcast, then logs whether billing_status marks
 * the user as billed. The receiver only logs; it changes no state and calls no listener.
 */
package com.velbetec.payments.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.telemetry.Logger;

public class FortumoPaymentStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Expects the broadcast to carry extras, because getExtras returns null when there are
        // none and the calls below would then fail.
        Bundle bundle = intent.getExtras();
        // billing_status = 2 means the user was billed
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- billing_status:  " + String.valueOf(bundle.getInt("billing_status")));

        //Cost information is included with the broadcast:
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- credit_amount:   " + bundle.getString("credit_amount"));
        // A key missing from the bundle makes getString return null, which is logged as the text
        // "null".
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- credit_name:     " + bundle.getString("credit_name"));

        //Information about the user and payment:
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- message_id:      " + bundle.getString("message_id"));
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- payment_code:    " + bundle.getString("payment_code"));
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- price_amount:    " + bundle.getString("price_amount"));
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- price_currency:  " + bundle.getString("price_currency"));
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- product_name:    " + bundle.getString("product_name"));
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- service_id:      " + bundle.getString("service_id"));
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- user_id:         " + bundle.getString("user_id"));

        // getInt yields 0 when billing_status is absent, so such a broadcast is logged as not
        // billed.
        if (bundle.getInt("billing_status") == 2) { //only if user got billed for the payment
            Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "Fortumo - Billed");
        } else {
            Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "Fortumo - Not Billed");
        }
    }


}
