/*
 * Fakes a recognition by picking a sentence index from a repeating pattern and waiting a
 * length-based delay on the base class's lock. It then returns a SuccessResult with a random score
 * and per-word scores. The pattern starts over after 90 s without calls.
 */
package com.velbetec.speechtrainer.mrcp;

import app.telemetry.Logger;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.mrcp.response.RecognitionResult;
import com.velbetec.speechtrainer.rtp.Transport;

public class FakeMrcpClient extends BaseMrcpClient {
	/**
	 * Indexes into the sentence array, used in order and wrapping around.
	 */
	private int[] scorePattern = { 1, 0, 1, 1 };
	private int patternIndex = 0;
	private static long resetIntervalMs = 90000;
	private long lastCallTime = 0;

	public FakeMrcpClient(Transport settings) {
		super(settings);
		this.patternIndex = 0;
	}

	@Override
	protected SentenceResult simulateRecognition(Sentence[] sentences) {
		// More than 90000 ms after the previous call, the pattern restarts at its first entry.
		if (this.lastCallTime + resetIntervalMs < System.currentTimeMillis()) {
			this.patternIndex = 0;
		}
		this.lastCallTime = System.currentTimeMillis();
		int result = this.scorePattern[this.patternIndex % this.scorePattern.length];
		this.patternIndex++;

		// Clamps the index to the last sentence; with one sentence, a pattern value of 1 picks
		// index 0.
		if (result >= sentences.length) {
			result = sentences.length - 1;
		}

		Sentence bestSentence = sentences[result];
        int delay = sentenceDelay(bestSentence);
		Logger.info("SP_ST PrsntMrcp", "Faking success " + result + " in " + delay + "ms...");
		if (!waitForResponse(delay)) {
			return new FailedResult(MrcpResultCode.MrcpClientDead);
		}
		String sentenceText = bestSentence.getText();
		int sentenceIndex = bestSentence.getIndex();
		// nextInt(3) + 2 gives a score from 2 to 4.
		int score = TrainerApplication.getRandom().nextInt(3) + 2;
		Logger.info("SP_ST PrsntMrcp", "Faking presentation success with score " + score + " for sentence " + sentenceIndex);
		RecognitionResult.WordResult[] wordsScores = buildWordScores(score, bestSentence.getText());
		return new SuccessResult(0, sentenceText, sentenceIndex, score, wordsScores);
	}

	@Override
	protected int baseDelay() {
		// Used for recognize's final wait and subtracted in sentenceDelay.
		return 6000;
	}
}
