/*
 * Bills purchases by SMS: a purchase sends a REG text with service code, account id and plan id to
 * a fixed short number, and a cancellation sends UNREG to the same number. The caller's
 * PurchaseListener gets onComplete on success and onCancel on failure; for purchases success is
 * decided by a receiver that hears the SMS sent result, for cancellation by the send call
 * returning without an exception. Only constants are kept between calls.
 */
package com.velbetec.payments.telkomsel;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import app.analytics.event.EventName;
import app.telemetry.Logger;
import app.purchase.PurchasePlan2;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;

/**
 * Implementation of {@link BillingServiceProvider} for TelkomSel -
 * SMS based billing service provider
 */
public class TelKomSelBillingServiceProvider extends BillingServiceProvider {

    private static final String TAG = "SP_TelKomSelBillingServiceProvider";
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final TelKomSelBillingServiceProvider mInstance = new TelKomSelBillingServiceProvider();

    private static final String SMS_CHARGE_REQUEST_NUMBER = "99697";

    public static TelKomSelBillingServiceProvider getInstance()
    {
        return mInstance;
    }

    @Override
    public void cancelSubscription(final PurchaseListener buyListener, final String accountId) {
        // build Cancel sms and send it to server
        Logger.info(TAG, "about to send sms to %s about unsubscription", SMS_CHARGE_REQUEST_NUMBER);
        try {
            String cancelSubscriptionCmd = "UNREG";

            // No sent or delivery intents are passed, so the outcome of the radio send is never
            // observed here.
            SmsManager.getDefault().sendTextMessage(SMS_CHARGE_REQUEST_NUMBER, null, cancelSubscriptionCmd,
                    null, null);

            if (buyListener != null) {
                // Called as soon as SmsManager accepts the message, not when the network confirms
                // it.
                buyListener.onComplete();
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "error while sending sms to %s about unsubscription", e,
                    SMS_CHARGE_REQUEST_NUMBER);
            if (buyListener != null) {
                buyListener.onCancel();
            }
        }
    }

    @Override
    public void doPurchase(final Activity activity, final PurchasePlan2 plan, final PurchaseListener buyListener, final String accountId, final String extraData) {
        // build buy sms and send it to server
        Logger.info(TAG, "about to send sms to %s about subscription purchase %s", SMS_CHARGE_REQUEST_NUMBER,
                plan.title);
        try {
            // Takes the text after the first "service_code" marker up to the next one and strips
            // the angle brackets; e.g. "<service_code>ABC</service_code>" splits into "<",
            // ">ABC</", ">" and yields "ABC". A description without the marker makes index 1
            // throw, which the catch below turns into onCancel.
            String service_code = plan.description.split("service_code")[1].replace(">", "").replace("</", "");

            SmsManager smsManager = SmsManager.getDefault();
            final String SENT = "sent";
            // With service code ABC, account acc1 and plan id 42 the message is "REG ABC acc1 42".
            String activateSubscriptionSms = String.format("REG %s %s %d", service_code, accountId,
                    plan.id);
            // check if message sent now....
            Intent intent = new Intent(SENT);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the "sent"
            // action across purchases.
            PendingIntent pi = PendingIntent.getBroadcast(activity.getApplicationContext(), 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // ---when the SMS has been sent---
            final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    // Any result other than RESULT_OK is reported as a cancel.
                    if (getResultCode() == Activity.RESULT_OK) {
                        getAnalyticsProvider().trackPurchaseEvent(EventName.PurchaseActionSmsSent, null, null);
                        if (buyListener != null) {
                            buyListener.onComplete();
                        }
                    } else {
                        if (buyListener != null) {
                            buyListener.onCancel();
                        }
                    }
                    // Unregistering after the first result makes the receiver answer only once; it
                    // is registered before sendTextMessage so the sent result is not missed.
                    activity.unregisterReceiver(this);
                }
            };
            // ---register the receiver to capture SMS transmission success---
            activity.registerReceiver(receiver, new IntentFilter(SENT));
            // send SMS message
            smsManager.sendTextMessage(SMS_CHARGE_REQUEST_NUMBER, null, activateSubscriptionSms, pi, null);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "error while sending sms to %s about subscription", e,
                    SMS_CHARGE_REQUEST_NUMBER);
            if (buyListener != null) {
                buyListener.onCancel();
            }
        }
    }

    /**
     * Always false: the SMS flow stores no purchase data to resend.
     */
    @Override
    public boolean retryPurchase(String accountId, String purchaseData) {
        // no need for retry since we just sent an sms to a number....
        return false;
    }
}
