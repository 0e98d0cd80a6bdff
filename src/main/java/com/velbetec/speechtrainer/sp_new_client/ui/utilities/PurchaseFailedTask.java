/*
 * Runs on the UI thread, posted by PurchaseHandler.onFailure, and shows the purchase-error dialog
 * with retry and support buttons; its fields carry the failure details that RetryListener reads
 * when the user answers.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import com.velbetec.speechtrainer.R;

import android.content.Intent;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.media.player.DialogPresenter;
import com.velbetec.speechtrainer.view.util.CommonUtils;

class PurchaseFailedTask implements Runnable {

	/**
	 * sendReport is false when the failure was an LmsException with error code 104; RetryListener
	 * then skips the automatic feedback mail.
	 */
	final boolean sendReport, finishOnClose;
	final String message;
	final Intent intent;
	final PurchaseHandler purchaseHandler;
	final CommonUtils utils;
	

	PurchaseFailedTask(PurchaseHandler purchaseHandler, Intent intent, String message, boolean sendReport,
			CommonUtils utils, boolean finishOnClose) {
		this.purchaseHandler = purchaseHandler;
		this.intent = intent;
		this.message = message;
		this.sendReport = sendReport;
		this.utils = utils;
		this.finishOnClose = finishOnClose;
	}

	/**
	 * Retry arrives in RetryListener as ALERT_YES and support as ALERT_NO; the icon falls back to
	 * the launcher icon when the intent has no extra.
	 */
	@Override
	public void run() {
		// -2: show the dialog with retry/support buttons
		DialogHelper.showDialogFull(
				(DialogPresenter) purchaseHandler.activity,
				intent.getIntExtra("KEY_PROGRESS_WINK_NORMAL_ID", R.drawable.ic_launcher),
				purchaseHandler.activity.getString(StringResources.error_lms_purchase),
				purchaseHandler.activity.getString(StringResources.lms_failed_updating_purchase),
				-2, new RetryListener(this),
				purchaseHandler.activity.getString(StringResources.retry),
				purchaseHandler.activity.getString(StringResources.support));
	}
}
