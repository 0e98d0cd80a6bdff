/*
 * Runs one speaking step: it plays the device-side media, then starts audio capture and shows the
 * user's options, sends the options to the recognizer, and turns the result into a DialogRecording
 * or retries. getCurrentStep blocks its caller through the chain restartStep, startPlayback,
 * runStep and finishRecording, and finishRecording can call restartStep again, so each retry nests
 * deeper until the step is recognized, skipped, canceled or the UI is not ready. Video callbacks
 * and the MRCP onProgress callback set flags under eventLock. Recording begins only when both the
 * video-ended and RTP-ready flags are set. UI calls go through runOnUiThread, which blocks until
 * onUiOperationDone is called.
 */
package com.velbetec.speechtrainer.dialog;

import app.telemetry.Logger;
import com.velbetec.speechtrainer.audio.AudioInputWorker;
import com.velbetec.speechtrainer.audio.AudioSplitter;
import com.velbetec.speechtrainer.audio.DiskWriter;
import com.velbetec.speechtrainer.audio.EncodingWorker;
import com.velbetec.speechtrainer.audio.RtpSendingWorker;
import com.velbetec.speechtrainer.mrcp.FailedResult;
import com.velbetec.speechtrainer.mrcp.Sentence;
import com.velbetec.speechtrainer.mrcp.SentenceResult;
import com.velbetec.speechtrainer.mrcp.SuccessResult;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;
import com.velbetec.speechtrainer.rtp.Transport;
import com.velbetec.speechtrainer.strings.LocalizedStrings;
import com.velbetec.speechtrainer.unit.DialogNodeDeviceSide;
import com.velbetec.speechtrainer.unit.DialogNodeUserSide;
import com.velbetec.speechtrainer.unit.DialogRecording;
import com.velbetec.speechtrainer.unitmodel.CodeMapper;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;

import java.io.File;
import java.io.IOException;

/**
 * Manages a single step in a session
 * <p/>The user sentences are shown and recording starts once the video has ended and the RTP sender is ready.
 */
public class DialogStepManager implements DialogStep {
	private static final String TAG = "SP_ST DialogStepManager";
	private final StepListener listener;
	/**
	 * Set by cancel(), by a CANCELLED choice in handleUnrecognized, or when the encoder cannot be
	 * built; cleared only at the start of getCurrentStep.
	 */
	private boolean canceled = false;

	/**
	 * Taken from the unit's id and used as the lookup key for localized sentence text in
	 * buildSubtitles.
	 */
	protected final long sessionId;
	/**
	 * Both indexes are doubled before being passed to playSentences as subtitle offsets, so a turn
	 * of 3 gives an offset of 6.
	 */
	protected final int userIndex;
	private final int deviceIndex;
	/**
	 * Stays null until a recognition succeeds or a skip builds a placeholder recording;
	 * getCurrentStep returns it as is.
	 */
	private DialogRecording currentStep = null;
	/**
	 * The worker fields are rebuilt for each attempt in runStep and started in
	 * showUserSentencesIfReady; stopWorkers sets them back to null.
	 */
	private AudioSplitter audioSplitter;

	private RtpSendingWorker rtpSender;
	private AudioInputWorker audioInput;
	private DiskWriter diskWriter;
	private EncodingWorker audioEncoder;
	private final DialogNodeDeviceSide sentenceGroup;
	private boolean skipped = false;
	private final String dataDir;

	public DialogStepManager(UnitHolder unit, StepListener listener, AudioInputWorker audioInput, DialogNodeDeviceSide sentenceGroup, String dataDir, int turn, int userIndex) {
		this.audioInput = audioInput;
		this.listener = listener;
		this.sessionId = unit.metadata.unitId;
		this.deviceIndex = turn;
		this.userIndex = userIndex;
		this.sentenceGroup = sentenceGroup;
		this.dataDir = dataDir;

		// Keeps audio from being saved until both the video and the RTP sender are ready.
		audioInput.stopSaving();
	}

	// ********* FLOW USED TO RUN AND RETRY STEPS ********************

	private void showUserSentencesIfReady() {
		Logger.debug(TAG, "showUserSentencesIfAllIsReady");
		// Runs on its own thread so that the video and MRCP callbacks calling this are not blocked
		// by the UI wait in runOnUiThread.
		new Thread() {
			public void run() {
				Logger.debug(TAG, "showUserSentencesIfAllIsReady run");
				synchronized (eventLock) {
					Logger.debug(TAG, "showUserSentencesIfAllIsReady passed lock mVideoEnded " + videoEnded + " mRtpSenderReady " + rtpSenderReady + " mUserOptionsShowed " + userOptionsShown + " mCanceled " + canceled);
					// Both onVideoEnded and onProgress call this method; userOptionsShown makes
					// sure capture starts and the options are shown only once per attempt,
					// whichever event comes second.
					if (videoEnded && rtpSenderReady
							&& !userOptionsShown && !canceled) {
						userOptionsShown = true;
						Logger.debug(TAG, "Starting audio capture, encoding and sending via RTP");

						audioInput.startSaving();

						// The null checks cover workers that stopWorkers has already detached, for
						// example after a cancel.
						if (audioSplitter != null) {
							audioSplitter.start();
						}
						if (audioEncoder != null) {
							audioEncoder.start();
						}
						if (diskWriter != null) {
							diskWriter.start();
						}
						if (rtpSender != null) {
							rtpSender.start();
						}

						Logger.debug(TAG, "Showing user sentences");

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.showUserSentences(sentences, DialogStepManager.this);
							}
						});

						// Called only after the UI has confirmed that the options are shown,
						// because runOnUiThread has already returned.
						listener.onSentencesShown();
					}
				}
			}
		}.start();
	}

	/**
	 * These per-attempt flags are guarded by eventLock and reset by restartStep; sentences is
	 * filled once by getCurrentStep.
	 */
	private boolean videoEnded;
	private boolean videoAboutToEnd;
	private boolean rtpSenderReady;
	private boolean userOptionsShown;
	private DialogNodeUserSide[] sentences;

	/**
	 * Does not reset canceled. If the UI is not ready to record, it re-enables the UI and returns
	 * without playing, so getCurrentStep returns whatever currentStep already holds.
	 */
	private void restartStep() {
		videoEnded = false;
		rtpSenderReady = false;
		userOptionsShown = false;
		skipped = false;
		videoAboutToEnd = false;
		if (listener.isReadyForRecording()) {
			startPlayback();
		} else {
			listener.setUiEnabled(true);
		}
	}

	private void startPlayback() {
		final DialogNodeDeviceSide step = sentenceGroup;
		final MediaSource media = step.media;
		final DialogNodeUserSide[] dialogSentences = step.userOptions;

		// With options, this thread plays the media and then runs the recording attempt itself.
		// The playSentences call returns once the UI reports it is done.
		if (dialogSentences != null && dialogSentences.length > 0) {
			runOnUiThread(new Runnable() {
														public void run() {
															listener.playSentences(media, sentenceGroup.sentenceRefs, userIndex * 2, deviceIndex * 2, DialogStepManager.this, DialogStepManager.this);
														}
													}

			);

			runStep();
		} else { // device side was last, so there will be no "show user sentences" event
			// Without user options nothing is recorded: the thread only waits for the video to
			// end, and currentStep keeps its value, null for a fresh step.
			final Object lock = new Object();
			Logger.debug(TAG, "No user side sentences. Device side was the last.");

			// The lock is held while playback is requested, and the onVideoEnded callback must
			// take the same lock. So, when that callback runs on another thread, its notifyAll
			// cannot run until wait() has released the lock.
			synchronized (lock) {
				runOnUiThread(new Runnable() {
					public void run() {

						listener.playSentences(media, sentenceGroup.sentenceRefs, userIndex * 2, deviceIndex * 2, new VideoEndListener() {
							@Override
							public void onVideoEnded() {
								synchronized (lock) {
									lock.notifyAll();
								}
							}

							@Override
							public void onVideoAboutToEnd() {
							}
						}, DialogStepManager.this);
					}
				});

				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void runStep() {
		// Clears any workers left over from the previous attempt before new ones are built.
		stopWorkers();

		// Every attempt records to the same temporary file; only a recognized or skipped attempt
		// renames it to the recording's own file name.
		File tempFile2Record = new File(dataDir, "me_speaks.tmp");
		File permFile2Record = null; // not null after recognition

		// the step is restarted only when nothing was recognized or on an IO error
		boolean restart = false;
		try {
			// Registers this object before recognize, so that onProgress, which creates the RTP
			// sender, is delivered here.
			RecognizerChannelProvider.getChannel().setListener(this);

			if (canceled || skipped) {
				return;
			}
			// Uses the same monitor as the synchronized stopWorkers, so a concurrent stop from
			// cancel cannot run in the middle of building the workers.
			synchronized (this) {
				audioSplitter = new AudioSplitter(audioInput);
				try {
					audioEncoder = new EncodingWorker(audioSplitter.getShortsProvider());
				} catch (LinkageError ignored) {
					ignored.printStackTrace();
					Logger.error(TAG, "Failed to create audio encoder. Error:" + ignored.getMessage());
					// The encoder cannot be built on any attempt, so the step ends as canceled
					// instead of being restarted by finishRecording.
					canceled = true;
					return;
				}

				diskWriter = new DiskWriter(audioSplitter.getBytesProvider(), tempFile2Record);
			}

			// Blocks until the video is about to end, or until the step is canceled.
			waitForAudioReady();

			if (canceled || skipped) {
				return;
			}

			// Subtitle i carries index i, so the index in a SuccessResult selects the matching
			// element of sentences in onRecognized.
			Sentence[] subs = buildSubtitles(sentences);

			// Blocks until the recognizer answers. While it waits, the server's onProgress call
			// lets showUserSentencesIfReady start capture.
			SentenceResult recResults = RecognizerChannelProvider.getChannel().recognize(subs);

			if (canceled || skipped) {
				return;
			}
			listener.stopStep();
			stopWorkers();

			if (skipped) {
				return;
			}

			if (recResults == null) {
				Logger.info(TAG, "No recognized option!");
				// A null result sets restart, so finishRecording releases the channel and runs the
				// step again.
				restart = true;
				return;
			}

			if (recResults instanceof SuccessResult) {
				SuccessResult successResult = (SuccessResult) recResults;
				Logger.debug(TAG, "Got recognize response index: " + successResult.getIndex() + " and score Score: " + successResult.getScore());
				onRecognized(successResult);
				permFile2Record = new File(dataDir, currentStep.getFileName());
			} else {
				FailedResult failedResult = (FailedResult) recResults;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.showNotRecognized(DialogStepManager.this);
					}
				});

				Logger.debug(TAG, "step2_startRecognizeResources: showNotRecognizedOptions completed");
				// The listener's last choice is read first; handleUnrecognized can then override
				// it.
				if (listener.getLastResult() == StepListener.StepResult.SKIPPED) {
					skipped = true;
				}

				handleUnrecognized(failedResult);

				if (skipped) {
					// The placeholder uses the first option with a score of 0 and a completion
					// code of 0. Setting permFile2Record makes finishRecording keep the temporary
					// recording.
					currentStep = new DialogRecording(sentenceGroup, sentences[0], 0, 0, null, true, null, listener.isPlaybackEnabled()); // hack to skip
					permFile2Record = new File(dataDir, currentStep.getFileName());
				}
			}

		} catch (IOException e) {
			Logger.logException(TAG, e);
			restart = true;
		} finally {
			listener.stopStep();
			finishRecording(tempFile2Record, permFile2Record, restart);
		}
	}

	/**
	 * The checks run in a fixed order. Cancel wins and discards even a recognized step. A restart
	 * releases the channel, notifies the UI and then falls through to restartStep. A permanent
	 * file means the attempt is finished. A skip ends the step. Any other case, such as a RETRY
	 * choice, also restarts.
	 */
	private void finishRecording(final File tempFile2Record, final File permFile2Record, final boolean restart) {
		stopWorkers();
		if (canceled) {
			Logger.info(TAG, "User canceled");
			currentStep = null;
			return;
		} else if (restart) {
			RecognizerChannelProvider.releaseChannel();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onRecordingFinished(DialogStepManager.this);
				}
			});
		} else if (permFile2Record != null) {
			// A failed rename is only logged; the recognized currentStep is still returned.
			if (tempFile2Record.renameTo(permFile2Record)) {
				Logger.debug(TAG, "Renamed recording to: " + permFile2Record);
			} else {
				Logger.error(TAG, "Failed renameing '" + tempFile2Record + "' to '" + permFile2Record + "'!");
			}
			return;
		} else if (skipped) {
			return; // no need to do anything
		}
		restartStep();
	}

	/**
	 * Stops all resources used for recording and sending RTP
	 */
	private synchronized void stopWorkers() {
		Logger.debug(TAG, "Stopping workers....");

		Logger.debug(TAG, "Stopping workers.... (pausing input)");
		audioInput.stopSaving();
		final AudioSplitter splitter = audioSplitter;
		audioSplitter = null;
		final EncodingWorker encoder = audioEncoder;
		audioEncoder = null;
		final RtpSendingWorker sender = rtpSender;
		rtpSender = null;
		final DiskWriter disk = diskWriter;
		diskWriter = null;

		new Thread() {
			public void run() {
				if (splitter != null) {
					Logger.debug(TAG, "Stopping workers.... (splitter)");
					splitter.stop();
				}
				if (encoder != null) {
					Logger.debug(TAG, "Stopping workers.... (encoder)");
					encoder.stop();
				}
				if (sender != null) {
					Logger.debug(TAG, "Stopping workers.... (sender)");
					sender.stop();
				}
				if (disk != null) {
					Logger.debug(TAG, "Stopping workers.... (disk)");
					disk.stop();
				}
				Logger.debug(TAG, "Workers stopped");
			}
		}.start();
	}

	/**
	 * Waits until the video is about to end or the step is canceled
	 */
	private void waitForAudioReady() {
		synchronized (eventLock) {
			if (videoAboutToEnd || canceled) {
				return;
			}
			try {
				synchronized (eventLock) {
					eventLock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
			waitForAudioReady();
		}
	}

	/**
	 * Creates sentences array with localized text
	 *
	 * @return Array of sentences, empty if no localized strings are available
	 */
	protected Sentence[] buildSubtitles(DialogNodeUserSide[] lines) {
		Sentence[] sentences =
				new Sentence[lines.length];
		LocalizedStrings currentLocalization = LocalizedStrings.forCurrentLanguage();
		if (currentLocalization == null) {
			Logger.error(TAG, "###### ERROR: StringsManager is null while it's needed. Returning empty subtitles array. Recognition may NOT WORK CORRECTLY");
			return new Sentence[0];
		}
		for (int i = 0; i < lines.length; i++) {
			String s = currentLocalization.getString(sessionId, lines[i].sentenceStringId);
			sentences[i] = new Sentence(s, i);
		}
		return sentences;
	}

	/**
	 * Creates the user side options of the given dialog node
	 *
	 * @return Array of user side options
	 */
	protected DialogNodeUserSide[] createSentences(DialogNodeDeviceSide dialogNode) {
		throw new NullPointerException();
	}

	/**
	 * Handles unrecognized recording
	 */
	protected void handleUnrecognized(FailedResult failedResult) {
		StepListener.StepResult selectedResult = listener.resolveStepResult(failedResult);
		if (selectedResult != null) {
			switch (selectedResult) {
				case CANCELLED:
					canceled = true;
					break;
				case SKIPPED:
					skipped = true;
					break;
				default:
					canceled = false;
					skipped = false;
			}
		}
	}

	/**
	 * Runs r on the calling thread while holding uiLock, then blocks until onUiOperationDone is
	 * called. The UI work started by r must therefore call back through the UiNotifier it was
	 * given.
	 */
	protected void runOnUiThread(Runnable r) {
		Logger.debug(TAG, "Waiting for UI to complete operation....");
		synchronized (uiLock) {
			r.run();

			try {
				uiLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Logger.debug(TAG, "UI operation complete.");
	}

	/**
	 * currentStep is assigned before the last UI call because that runnable reads it. Each of the
	 * two runOnUiThread calls waits for its UI confirmation.
	 */
	private void onRecognized(final SuccessResult recResults) {
		listener.showRecognition(recResults);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.showSentence(recResults.getIndex(), DialogStepManager.this);
			}
		});

		// The completion code comes from CodeMapper, which maps the recognizer's completion code
		// together with the score.
		int completionCode = new CodeMapper().mapIndex(recResults.getCompletionCode(), recResults.getScore());
		DialogNodeUserSide currentSuggestion = sentences[recResults.getIndex()];

		currentStep = new DialogRecording(sentenceGroup, currentSuggestion, recResults.getScore(), completionCode, recResults.getWordScores(), false, recResults.getOptionName(), listener.isPlaybackEnabled());

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.showRecognizedOption(recResults.getScore(), currentStep, DialogStepManager.this);
			}
		});
	}

	// *********** implementation of DialogStep ***************
	private final Object uiLock = new Object();

	/**
	 * Returns null when the step is canceled, when the UI is not ready, or when the node has no
	 * user options. The finally block always stops the step and clears the busy state.
	 */
	@Override
	public DialogRecording getCurrentStep() {
		try {
			sentences = createSentences(sentenceGroup);
			listener.runOnUi(new Runnable() {
				public void run() {
					listener.setUiBusy(true);
				}
			});
			// Clears a cancel left over from an earlier call, so that it does not end this new
			// run.
			canceled = false;
			restartStep();
			return currentStep;
		} finally {
			listener.stopStep();
			listener.runOnUi(new Runnable() {
				public void run() {
					listener.setUiBusy(false);
				}
			});
		}
	}

	@Override
	public boolean wasSkipped() {
		return skipped;
	}

	/**
	 * Also sets videoAboutToEnd, so waitForAudioReady is released even if onVideoAboutToEnd never
	 * fired.
	 */
	@Override
	public void onVideoEnded() {
		Logger.debug(TAG, "Video has ended");
		synchronized (eventLock) {
			videoEnded = true;
			videoAboutToEnd = true;
			eventLock.notifyAll();
		}
		showUserSentencesIfReady();
	}

	@Override
	public void onVideoAboutToEnd() {
		Logger.debug(TAG, "Video about to end");
		synchronized (eventLock) {
			videoAboutToEnd = true;
			eventLock.notifyAll();
		}
	}

	@Override
	public void onProgress(Transport transport) {
		Logger.debug(TAG, "Mrcp server requested audio to be transmitted");
		// The sender wraps whatever encoder runStep built for the current attempt.
		rtpSender = new RtpSendingWorker(audioEncoder, transport);
		Logger.debug(TAG, "RTP is ready");

		synchronized (eventLock) {
			rtpSenderReady = true;
		}
		showUserSentencesIfReady();
	}

	@Override
	public void onUiOperationDone() {
		synchronized (uiLock) {
			uiLock.notifyAll();
		}
	}

	@Override
	public void cancel() {
		canceled = true;
		synchronized (eventLock) {
			eventLock.notifyAll();
		}

		new Thread() {
			public void run() {
				stopWorkers();
				RecognizerChannelProvider.getChannel().cancel();
			}
		}.start();
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public void onSpeechStart() {
		Logger.debug(TAG, "MRCP Server got audio input");
	}

	/**
	 * Guards the per-attempt flags and carries the wait and notify signals between the callbacks
	 * and the step thread.
	 */
	private final Object eventLock = new Object();

}
