/*
 * Receives purchase callbacks from the payments library and turns them into UI and app-state
 * changes for one plan and the activity that started the purchase. Cancel and failure are handed
 * to PurchaseCanceledTask and PurchaseFailedTask, which read activity, product and the flags
 * through package-private fields; store errors are tracked in analytics and, for an already-owned
 * plan, answered with a support dialog. Completion records the sale, resyncs units, clears cached
 * state and restarts the app. finishOnClose decides whether the activity is finished once a dialog
 * is closed.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.analytics.AnalyticsTracker;
import app.analytics.event.EventName;
import app.purchase.LmsException;
import app.purchase.PurchasePlan2;
import app.telemetry.Logger;
import app.telemetry.ClientInfo;

import com.velbetec.payments.PurchaseListener;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.media.player.DialogPresenter;
import com.velbetec.speechtrainer.sp_new_client.splash_screen.SplashScreenActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper.DialogResultListener;
import com.velbetec.speechtrainer.storage.cache.CacheKey;
import com.velbetec.speechtrainer.view.util.CommonUtils;
import com.velbetec.speechtrainer.unit.builders.Category;

public class PurchaseHandler implements PurchaseListener
{
    /**
     * Package-private: the task and listener classes in this package read product and activity
     * directly.
     */
    PurchasePlan2 product;
    Activity activity;
    /**
     * Reads the logcat attached to support mails and failure reports.
     */
    private CommonUtils purchaseStore;

    private boolean finishOnClose;

    /**
     * Fixed session id passed to every analytics call in this class.
     */
    private final static Long SESSION_ID = 1l;


    public PurchaseHandler(Activity activity, PurchasePlan2 product)
    {
        this(activity, product, false);
    }

    /**
     * finishOnClose is always false here, as with the two-argument constructor.
     */
    public PurchaseHandler(Activity activity, PurchasePlan2 product, Category category)
    {
        this.activity = activity;
        this.product = product;
        finishOnClose = false;
        purchaseStore = new CommonUtils(activity.getApplicationContext());
    }

    public PurchaseHandler(Activity activity, PurchasePlan2 product, boolean finishOnClose)
    {
        this.activity = activity;
        this.product = product;
        this.finishOnClose = finishOnClose;
        purchaseStore = new CommonUtils(activity.getApplicationContext());
    }

    /**
     * No work happens when a purchase starts or reports success; post-purchase work is done in
     * onComplete.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess() {
    }

    /**
     * The dialog is posted with runOnUiThread so it is built on the UI thread whichever thread
     * delivers the callback.
     */
    @Override
    public void onCancel() {
        boolean finish = finishOnClose;
        activity.runOnUiThread(new PurchaseCanceledTask(this, finish));
        Logger.info("PurchaseHandler", "Buy failed");
    }

    @Override
    public void onFailure(Exception e, String message) {

        // Without a message the exception's own message is shown; both may be null.
        if(message == null && e!= null) {
            message = e.getMessage();
        }

        boolean notAlreadyPurchased = true;

        // Error code 104 from an LmsException turns off the automatic feedback report; any other
        // exception, or none, leaves it on.
        if(e!= null && (e instanceof LmsException)) {
            notAlreadyPurchased = ((LmsException)e).getErrorCode() != 104;
        }

        final String msg = message;
        final boolean sendReport = notAlreadyPurchased;
        Intent intent = activity.getIntent();
        final boolean finish = finishOnClose;
        final CommonUtils utils = purchaseStore;

        activity.runOnUiThread(new PurchaseFailedTask(this, intent, msg, sendReport, utils, finish));
    }

    /**
     * Every result code is tracked as an analytics event, but only ALREADY_PURCHASED leads to a
     * dialog; other codes leave the activity as it is.
     */
    @Override
    public void onError(PurchaseListener.PurchaseResult errorCode) {
        final boolean finish = finishOnClose;
        final CommonUtils utils = purchaseStore;

        if (errorCode == PurchaseListener.PurchaseResult.ALREADY_PURCHASED) {
            TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.AlreadyPurchased, product.title, SESSION_ID);
        }
        else{
            if(errorCode == PurchaseResult.BILLING_UNAVAILABLE) {
                TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.BillingUnavailable, product.title, SESSION_ID);
            }
            else if(errorCode == PurchaseResult.DEVELOPER_ERROR) {
                TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.DeveloperError, product.title, SESSION_ID);
            }
            else if(errorCode == PurchaseResult.GENERAL_ERROR) {
                TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.GeneralError, product.title, SESSION_ID);
            }
            else if(errorCode == PurchaseResult.ITEM_UNAVAILABLE) {
                TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.ItemUnavailable, product.title, SESSION_ID);
            }
            else if(errorCode == PurchaseResult.USER_CANCELED) {
                TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.UserCanceled, product.title, SESSION_ID);
            }
            else {
                TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.FailedAtStore, product.title, SESSION_ID);
            }
        }

        // Support (ALERT_YES) opens a mail to the feedback addresses with the plan title, app
        // version, profile image URL, device info and logcat; either answer finishes the activity
        // when finishOnClose is set.
        if(errorCode == PurchaseListener.PurchaseResult.ALREADY_PURCHASED) {

            // -2: show the dialog with yes/no buttons
            DialogHelper.showDialogFull((DialogPresenter) activity, 0, "",
                    activity.getText(StringResources.purchase_faild_already_owned_text),
                    -2, new DialogResultListener() {

                    @Override
                    public void onResult(int buttonId) {
                        if ((DialogResultListener.ALERT_YES == buttonId)) {
                            Intent intent = new Intent();
                            ClientInfo platformInfo = TrainerApplication.getPlatformInfo();

                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("plain/text");
                            intent.putExtra(Intent.EXTRA_EMAIL, activity.getResources().getStringArray(
                                    R.array.feedback_emails));
                            intent.putExtra(
                                    Intent.EXTRA_SUBJECT,
                                    activity.getString(StringResources.purchase_faild_already_owned_mail_subject, product.title)
                                    + " "
                                            + activity.getString(StringResources.support_subject,
                                                    activity.getText(StringResources.app_name),
                                                    TrainerApplication.getPlatformInfo().getVersionName(),
                                                    "Android",
                                                    platformInfo.getVersionCode()));
                            // The body starts with four blank lines, followed by the profile image
                            // URL and device info.
                            intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n"
                                    + TrainerApplication.getTrainingSession().getAccount().getProfileImageUrl() + "\n"
                                    + TrainerApplication.getDeviceInfo());
                            intent.putExtra(Intent.EXTRA_STREAM, utils.readLogcat(activity));
                            activity.startActivity(intent);
                        }
                        if(finish) {
                            activity.finish();
                        }
                    }
                }, activity.getText(StringResources.support),
                   activity.getText(StringResources.cancel));

            // Called right after the dialog is shown, not after the user answers, so with
            // finishOnClose set the finish is already posted while the dialog is open.
            onFinishSilently();
        }
    }

    @Override
    public void onException(Exception e) {
        // A null message makes onFailure fall back to the exception's message.
        onFailure(e, null);
    }


    /**
     * Order matters: the purchase is recorded and units synced before isPremium is checked, the
     * preferences are written before the restart, and the activity finish is posted before
     * runRestart.
     */
    @Override
    public void onComplete() {
        Logger.info("PurchaseHandler", "Purchase successful - Cleaning up session and license details and re-pulling from server by reset");

        AnalyticsTracker analyticsTracker = TrainerApplication.getAnalyticsTracker();
        analyticsTracker.trackPurchase(SESSION_ID, product.title, product.billerPlanId,
                product.price, "Store");
        TrainerApplication.getUnitsService().sync();

        if(TrainerApplication.getUnitsService().isPremium()) {
            Logger.info("PurchaseHandler", "Purchase successful - user did not login so next time app runs, " +
                    "show login screen");
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            // commit writes synchronously, so the login flag is on disk before the app restarts
            // below.
            sharedPrefs.edit().putBoolean(SplashScreenActivity.SHOW_LOGIN_EXTRA, true).commit();
        }
        else {
            // A purchase that did not make the account premium clears the units cache instead.
            TrainerApplication.getUnitsService().clearCache();
        }
        // Both branches then set REAUTHENTICATE and clear the unit data source.
        TrainerApplication.getPreferenceStore().putBoolean(CacheKey.REAUTHENTICATE, true);

        TrainerApplication.getUnitDataSource().clearAll();

        activity.runOnUiThread(new Runnable() {
            public void run() {
                PurchaseHandler.this.activity.finish();
            }
        });
        TrainerApplication.runRestart();
    }

    /**
     * Finishes the activity on the UI thread when finishOnClose is set; otherwise it only logs.
     */
    public void onFinishSilently()
    {
        Logger.info("PurchaseHandler", "Buy silently finished");
        final boolean finish = finishOnClose;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(finish) {
                    PurchaseHandler.this.activity.finish();
                }
            }
        });
    }
}
