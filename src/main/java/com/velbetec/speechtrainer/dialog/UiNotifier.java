package com.velbetec.speechtrainer.dialog;

/**
 * Used to signal the total completion of batch UI operations
 */
public interface UiNotifier {

	/**
	 * Called when UI operations are done
	 */
	void onUiOperationDone();
}
