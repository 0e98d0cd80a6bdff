/*
 * Runs on the UI thread, posted by PurchaseHandler.onCancel, and shows the purchase-cancelled
 * alert with a single OK button whose result goes to a CancelListener built from this task.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.media.player.DialogPresenter;

class PurchaseCanceledTask implements Runnable {

	final boolean finishOnClose;
	final PurchaseHandler purchaseHandler;

	PurchaseCanceledTask(PurchaseHandler purchaseHandler, boolean finishOnClose) {
		this.purchaseHandler = purchaseHandler;
		this.finishOnClose = finishOnClose;
	}

	public void run() {
		// -1: show the dialog with a single OK button
		DialogHelper.showAlertWithListener((DialogPresenter) purchaseHandler.activity,
				purchaseHandler.activity.getText(StringResources.buy_canceled_title),
				purchaseHandler.activity.getText(StringResources.buy_canceled_message),
				-1, new CancelListener(this));
	}
}
