/*
 * Simulates an MRCP recognizer with timed waits instead of a server. recognize waits three times
 * on a shared lock and fires the listener's progress and speech-start callbacks between the waits.
 * It then hands off to the subclass hooks simulateRecognition and baseDelay. close and cancel
 * reset lastActivityTime to 0 and wake the lock, so a pending wait returns false and recognize
 * answers with an MrcpClientDead failure.
 */
package com.velbetec.speechtrainer.mrcp;

import app.telemetry.Logger;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.mrcp.response.RecognitionResult;
import com.velbetec.speechtrainer.rtp.Transport;

import java.util.ArrayList;

public class BaseMrcpClient implements MrcpClient {

	private final Transport settings;


	/**
	 * Optional; recognize checks it for null before each callback.
	 */
	private SocketMrcpClient.MrcpEventListener listener = null;
	private final Object lock = new Object();
	/**
	 * Zero means never started, closed or cancelled; waitForResponse and isExpired both read it.
	 */
	private long lastActivityTime = 0;

	public BaseMrcpClient(Transport settings) {
		this.settings = settings;
	}

	@Override
	public void checkConnection() {
		try {
			// Only a random pause of 50 to 99 ms; no connection is checked.
			final int sleepTime = 50 + TrainerApplication.getRandom().nextInt(50);
			Thread.sleep(sleepTime);
    	} catch (InterruptedException e) {
    		e.printStackTrace();
    	}
	}

	@Override
	public SentenceResult recognize(Sentence[] sentences) {
		// Must be set before the waits, because waitForResponse counts a wake-up as success only
		// while this stays above zero.
		lastActivityTime = System.currentTimeMillis();

		// First wait a little in order to simulate getting a response from the server
		if (!waitForResponse(100 + TrainerApplication.getRandom().nextInt(500))) {
			return new FailedResult(MrcpResultCode.MrcpClientDead);
		}

		if (listener != null) {
			listener.onProgress(settings);
		}

		if (!waitForResponse(500 + TrainerApplication.getRandom().nextInt(1000))) {
			return new FailedResult(MrcpResultCode.MrcpClientDead);
		}

		if (listener != null) {
			listener.onSpeechStart();
		}

		// The last wait lasts the subclass's baseDelay, for example 6000 ms in FakeMrcpClient.
		if (!waitForResponse(baseDelay())) {
			return new FailedResult(MrcpResultCode.MrcpClientDead);
		}
		SentenceResult result = simulateRecognition(sentences);

		return result;
	}

	@Override
	public void close() {
		try {
			final int sleepTime = 50 + TrainerApplication.getRandom().nextInt(100);
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Reset before notifyAll so a woken waitForResponse already sees 0 and reports failure.
		lastActivityTime = 0;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	@Override
	public void setListener(SocketMrcpClient.MrcpEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void cancel() {
		// First wait a little in order to simulate getting a response from the server
		try {
			final int sleepTime = 500 + TrainerApplication.getRandom().nextInt(500);
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		lastActivityTime = 0;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	@Override
	public boolean isExpired() {
		// A client that never ran recognize, or was closed or cancelled, holds 0 here and counts
		// as expired at once.
		return System.currentTimeMillis() - lastActivityTime > 180000;
	}

	protected int sentenceDelay(Sentence sentence) {
		// Simulate 4.2 letters per second
		double speedModelling = 4.2;

		// Example: 42 characters give 42 / 4.2 * 1000 = 10000 ms, and subtracting a 6000 ms
		// baseDelay leaves 4000. With 21 characters, 5000 - 6000 = -1000, which is raised to 100
		// below.
		int delay = (int) (sentence.getText().length() / (float) speedModelling * 1000.0f) - baseDelay();
		Logger.debug("SP_ST FMrcp", "calculateSentenceDelay with length " + sentence.getText().length() + " will require " + delay + "ms");
		if (delay < 100) {
			return 100;
		}
		return delay;
	}

	// Overridden by subclasses
	protected SentenceResult simulateRecognition(Sentence[] sentences) {
		throw new NullPointerException();
	}

	// Overridden by subclasses
	protected int baseDelay() {
		throw new NullPointerException();
	}

	/**
	 * nextInt(2) - 1 is -1 or 0, so each word scores either score or score - 1, capped at 4; a
	 * base score of 3 gives 2 or 3 per word. Splitting on single spaces turns doubled spaces into
	 * empty words.
	 */
	protected RecognitionResult.WordResult[] buildWordScores(int score, String text) {
		String[] words = text.split(" ");
		ArrayList<RecognitionResult.WordResult> results = new ArrayList<>();
		for (String word : words) {
			int wordScore = score + (TrainerApplication.getRandom().nextInt(2) - 1);
			if (wordScore > 4) {
				wordScore = 4;
			}
			results.add(new RecognitionResult.WordResult(word, wordScore, wordScore));
		}

		return results.toArray(new RecognitionResult.WordResult[0]);
	}

	/**
	 * Blocks for up to timeout ms or until close or cancel calls notifyAll, then reports whether
	 * lastActivityTime is still set. The timeout must be positive, since wait(0) blocks until
	 * notified. An interrupt counts as success.
	 */
	protected boolean waitForResponse(int timeout) {
		try {
			synchronized (lock) {
				lock.wait(timeout);
			}
			return lastActivityTime > 0;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return true;
		}
	}
}
