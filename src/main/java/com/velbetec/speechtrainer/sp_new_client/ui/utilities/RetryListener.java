/*
 * Handles the answer to the purchase-error dialog of a PurchaseFailedTask. Retry (ALERT_YES) hands
 * the purchase data saved in default shared preferences back to the configured billing provider
 * and clears the saved keys once the provider accepts it; nothing happens when no data was saved.
 * Any other answer builds a support report, optionally mails it with the logcat through
 * FeedbackRequests, then opens the user's mail app with the exported log file attached and
 * finishes the activity when finishOnClose is set.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.purchase.FeedbackRequests;
import app.telemetry.ClientInfo;
import app.telemetry.Logger;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.speechtrainer.GenericFileProvider;
import com.velbetec.speechtrainer.LogExporter;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper.DialogResultListener;

class RetryListener implements DialogResultListener {

	final PurchaseFailedTask task;

	RetryListener(PurchaseFailedTask task) {
		this.task = task;
	}

	@Override
	public void onResult(int buttonId) {

		if ((DialogResultListener.ALERT_YES == buttonId)) {
			BillingServiceProvider provider = BillingServiceProvider.get(TrainerApplication.getDataStore()
					.getBillingServiceId(task.purchaseHandler.activity));
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(task.purchaseHandler.activity.getApplicationContext());
			String purchasePublicData = sharedPrefs.getString("com.velbetec.lms.services.PURCHASE_DATA", null);
			if (null != purchasePublicData) {
				// The saved keys are removed only when retryPurchase returns true, so a failed
				// retry can be attempted again with the same data.
				if (provider.retryPurchase(TrainerApplication.getTrainingSession().getAccount().getLocale(),
						purchasePublicData)) {
					SharedPreferences.Editor edit = sharedPrefs.edit();
					// Removals are batched into one editor and committed once.
					if(sharedPrefs.contains("com.velbetec.lms.services.PURCHASE_DATA"))
						edit.remove("com.velbetec.lms.services.PURCHASE_DATA");
					if(sharedPrefs.contains("com.velbetec.lms.services.LMS_ERROR_CODE"))
						edit.remove("com.velbetec.lms.services.LMS_ERROR_CODE");
					edit.commit();
				}
			}
		} else {
			ClientInfo platformInfo = TrainerApplication.getPlatformInfo();
			String subject = String.format(task.purchaseHandler.activity.getString(StringResources.purchase_error)
					+ " "
					+ task.purchaseHandler.activity.getString(StringResources.support_subject,
							task.purchaseHandler.activity.getText(StringResources.app_name),
							platformInfo.getVersionName(), "Android", platformInfo.getVersionCode()));
			String to = task.purchaseHandler.activity.getString(StringResources.support_email);
			StringBuffer sb = new StringBuffer();
			sb.append(task.purchaseHandler.activity.getString(StringResources.lms_failed_purchase_mail,
					Long.toString(task.purchaseHandler.product.id), task.purchaseHandler.product.billerPlanId,
					task.message));
			sb.append(TrainerApplication.getTrainingSession().getAccount().getProfileImageUrl());
			// sendReport is off for LmsException code 104, so that case only opens the mail app.
			if (task.sendReport) {
				String log = task.utils.readLogcat(task.purchaseHandler.activity);
				try {
					FeedbackRequests.sendFeedback(TrainerApplication.getTrainingSession().getAccount().getLocale(), to,
							subject, sb.toString() + log.toString().replace("\n", "<br/>"));
				} catch (Exception e) {
					Logger.error("PurchaseHandler", "Error sending auto mail");
					e.printStackTrace();
				}
			}

			Intent intent = new Intent();

			intent.setAction(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { task.purchaseHandler.activity
					.getString(StringResources.support_email) });
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
			// The exported log file is shared through GenericFileProvider's URI so the mail app
			// can read it.
			intent.putExtra(Intent.EXTRA_STREAM,
					GenericFileProvider.getShareUri(LogExporter.exportLogFile(task.purchaseHandler.activity),
					task.purchaseHandler.activity));

			Logger.info("PurchaseHandler", "Will send purchase_failed_report using " + intent);
			try {
				task.purchaseHandler.activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(task.purchaseHandler.activity.getApplicationContext(),
						"Unable to send report via e-mail!", Toast.LENGTH_LONG).show();
			}

			// Only the support path finishes the activity; a retry leaves it open.
			if (task.finishOnClose) {
				task.purchaseHandler.activity.finish();
			}
		}
	}
}
