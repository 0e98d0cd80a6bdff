/*
 * Runs a session's speaking steps one after another on a background thread. For the node in
 * Session.unitManager, it creates a step on the UI thread and blocks in getCurrentStep. It then
 * records the score and moves to the chosen option's nextNode. Clearing running through cancel
 * stops the loop after the current step.
 */
package com.velbetec.speechtrainer.dialog;

import app.telemetry.Logger;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.audio.AudioInputWorker;
import com.velbetec.speechtrainer.session.Session;
import com.velbetec.speechtrainer.unit.DialogNodeDeviceSide;
import com.velbetec.speechtrainer.unit.DialogRecording;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;

/**
 * Drives dialog parts of application processing
 * Responsible to calling for each step and manage current step lifecycle.
 */
public class SpeakingDialogFlowManager {
	private static final String TAG = "SP_ST SpeakingDialogFlowManager";
	protected final StepListener listener;
	/**
	 * Counts device nodes along the first option of each node. For example, node A with options
	 * leading to node B, where B has none, gives 2; a null start gives 1.
	 */
	protected final int sessionLength;
	private DialogStep currentDialogStep;
	protected final UnitHolder config;
	/**
	 * Starts at 1, is incremented for each finished step, and is passed to createDialogStep.
	 */
	protected int stepCount = 1;
	protected AudioInputWorker audioInput;
	/**
	 * Written by start and cancel and read by the loop thread, so it is volatile.
	 */
	private volatile boolean running = true;

	public SpeakingDialogFlowManager(StepListener listener, long unitId) {
		this.listener = listener;
		config = UnitProvider.getInstance().getLoadedUnit(unitId);
		// count the steps by following the first user option of each node
		int cnt = 1;
		DialogNodeDeviceSide ss = Session.unitManager;
		while (ss != null) {
			if (ss.userOptions != null && ss.userOptions.length > 0) {
				ss = ss.userOptions[0].nextNode;
				cnt++;
			} else {
				ss = null;
			}
		}
		sessionLength = cnt;
	}

	protected DialogStepManager createDialogStep(int sessionLength, int stepNumber) {
		throw new NullPointerException();
	}

	private void pauseAudioInput() {
		if (audioInput != null) {
			AudioInputWorker ai = audioInput;
			ai.stopSaving();
		}
	}

	public void cancel() {
		running = false;
		Logger.debug(TAG, "**************   Cancel flow requested ********************");
		if (this.currentDialogStep != null) {
			// Cancelling the step unblocks its getCurrentStep call so the loop thread can exit.
			this.currentDialogStep.cancel();
		}
		pauseAudioInput();
	}

	public void start() {
		running = true;
		audioInput = TrainerApplication.getAudioInput();

		new Thread() {
			public void run() {
				while (Session.unitManager != null && running) {
					// A fresh lock is used each time. It is held while the creation is posted, so,
					// when runOnUi runs the runnable on another thread, its notifyAll cannot
					// happen before wait().
					final Object lockForStepCreation = new Object();
					synchronized (lockForStepCreation) {
						listener.runOnUi(new Runnable() {
							public void run() {
								currentDialogStep = createDialogStep(sessionLength, stepCount);
								synchronized (lockForStepCreation) {
									lockForStepCreation.notifyAll();
								}
							}
						});
						try {
							lockForStepCreation.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					DialogRecording s = SpeakingDialogFlowManager.this.currentDialogStep.getCurrentStep(); // wait for user action

					if (SpeakingDialogFlowManager.this.currentDialogStep.wasSkipped()) {
						Logger.info(TAG, "User pressed Skip!");
					}

					// A recognized or skipped step adds its score, then waits one second before
					// the next step.
					if (s != null && !SpeakingDialogFlowManager.this.currentDialogStep.isCanceled()) { // if s == null, then recognition failed
						Session.currentSession.addScore(s);
						SpeakingDialogFlowManager.this.stepCount++;
						Session.unitManager = s.userOption.nextNode;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (Session.unitManager != null && running) {
							Logger.info(TAG, "Moving to next session step.");
							continue;
						} else {
							Logger.info(TAG, "No more steps left in session.");
							// Disables the UI when the session ran out normally and enables it
							// when it was cancelled; the loop condition then ends the loop.
							listener.setUiEnabled(!running);
							continue;
						}
					}
					// The last node had no user options: the step returns null after the video, so
					// it is still counted and the session ends with the UI disabled.
					if (s == null && Session.unitManager != null && (Session.unitManager.userOptions == null || Session.unitManager.userOptions.length == 0)) {
						SpeakingDialogFlowManager.this.stepCount++;
						Session.unitManager = null;
						listener.setUiEnabled(false);

						continue;
					}
					// In any other case, such as cancel or an unready UI, the session ends and the
					// UI is re-enabled.
					Session.unitManager = null;
					listener.setUiEnabled(true);
				}
				pauseAudioInput();
			}
		}.start();
	}
}
