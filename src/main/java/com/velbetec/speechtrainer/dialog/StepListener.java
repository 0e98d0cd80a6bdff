package com.velbetec.speechtrainer.dialog;

import com.velbetec.speechtrainer.mrcp.FailedResult;
import com.velbetec.speechtrainer.mrcp.SuccessResult;
import com.velbetec.speechtrainer.unit.DialogNodeUserSide;
import com.velbetec.speechtrainer.unit.DialogRecording;
import com.velbetec.speechtrainer.unit.Subtitle;

/**
 * Interface used to communicate with the UI in a speaking step.
 */
public interface StepListener {
	/**
	 * RETRY, or no selection (null), leaves the step to be recorded again. CANCELLED ends the step
	 * with no recording. SKIPPED ends it with a zero-score placeholder recording.
	 */
	enum StepResult {CANCELLED, SKIPPED, RETRY}

	/**
	 * Displays the sentence selected
	 */
	void showSentence(int index, UiNotifier notifier);

	/**
	 * Plays video and calls sentence scroller
	 */
	void playSentences(MediaSource media, Subtitle[] subtitles, int subtitleOffset, int recognizedSubtitleOffset, VideoEndListener listener, UiNotifier callback);

	/**
	 * Enables/disables UI components
	 *
	 * @param enabled True for enabled
	 */
	void setUiEnabled(boolean enabled);

	/**
	 * @return Last result of <code>StepResult</code>, or null if none was selected
	 */
	StepResult getLastResult();

	/**
	 * Runs code on the UI thread
	 *
	 * @param runnable The runnable to run on the UI thread
	 */
	void runOnUi(Runnable runnable);

	/**
	 * Shows recognition results
	 *
	 * @param recResults Recognition results
	 */
	void showRecognition(SuccessResult recResults);

	/**
	 * Called when sentences are shown, to finish setting up UI components used for recording
	 */
	void onSentencesShown();

	/**
	 * Called after stopping the recording, use to restore UI
	 */
	void onRecordingFinished(UiNotifier onUiOperationDone);

	/**
	 * @return true if user is allowed to playback audio
	 */
	boolean isPlaybackEnabled();

	/**
	 * @return True if UI is ready to record
	 */
	boolean isReadyForRecording();

	/**
	 * Shows "not recognized" dialog
	 */
	void showNotRecognized(UiNotifier notifier);

	/**
	 * Implementations must call notifier.onUiOperationDone() when finished. DialogStepManager
	 * blocks until then, while still holding its event lock.
	 */
	void showUserSentences(DialogNodeUserSide[] dialogSentences, UiNotifier notifier);

	/**
	 * Do here stuff ui should do when we start any ui heavy operation. e.g. disable some buttons, show progress bar
	 * @param busy must prevent ui from doing other stuff
	 */
	void setUiBusy(boolean busy);

	/**
	 * The uiNotifier must be called when done, or the recording thread stays blocked.
	 */
	void showRecognizedOption(int score, DialogRecording currentStep, UiNotifier uiNotifier);

	/**
	 * Stops the step
	 */
	void stopStep();

	/**
	 * @param result Failed recognition result
	 *
	 * @return Selected <code>StepResult</code>, or null for none selected yet
	 */
	StepResult resolveStepResult(FailedResult result);
}
