package com.velbetec.speechtrainer.dialog;

import com.velbetec.speechtrainer.mrcp.SocketMrcpClient;
import com.velbetec.speechtrainer.unit.DialogRecording;

/**
 * Represents a single speaking step.
 */
public interface DialogStep extends UiNotifier, VideoEndListener, SocketMrcpClient.MrcpEventListener {
	/**
	 * Gets the current session step using speech recognition.
	 * Blocking. Caller should not be the UI thread.
	 *
	 * @return Current step data, or null if failed.
	 */
	DialogRecording getCurrentStep();

	/**
	 * Gets if the user selected to skip this step
	 * Non blocking
	 *
	 * @return True if step skip requested
	 */
	boolean wasSkipped();

	/**
	 * Requests cancellation
	 * Non blocking.
	 */
	void cancel();

	/**
	 * Checks for a cancellation state
	 * @return True if cancelled
	 */
	boolean isCanceled();
}
