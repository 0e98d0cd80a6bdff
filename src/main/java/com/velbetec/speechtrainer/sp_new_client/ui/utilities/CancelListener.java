package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

/** Closes the purchase-canceled alert: the screen finishes when its purchase handler asked so. */
class CancelListener implements DialogHelper.DialogResultListener {

	final PurchaseCanceledTask task;

	CancelListener(PurchaseCanceledTask task) {
		this.task = task;
	}

	@Override
	public void onResult(int buttonId) {
		if (task.finishOnClose) {
			task.purchaseHandler.activity.finish();
		}
	}
}
