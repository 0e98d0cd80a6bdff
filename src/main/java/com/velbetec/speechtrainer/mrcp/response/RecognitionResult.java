/*
 * Extracts a recognition result from an XML result body with regular expressions. The transcript
 * comes from the first instance element, and the overall confidence from the first .SENTENCE
 * interpretation. Each speech input element becomes a WordResult, in the order found. Every word,
 * and then the overall result, is passed to Tracer, and the value Tracer returns for the overall
 * result becomes the score.
 */
package com.velbetec.speechtrainer.mrcp.response;

import app.telemetry.Logger;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecognitionResult extends MrcpResponse {
	public final int confidence;
	public final int score;
	public final WordResult[] words;
	public final String transcript;

	/**
	 * Holds the digit after ".0" in the interpretation confidence. The score is derived from it.
	 */
	final int confidenceTenths;

	public static class WordResult {
		public final String word;
		public final int confidence;
		public final int fraction;
		public final int grade;

		/**
		 * The grade is the fraction passed in, which the caller takes from the confidence digit
		 * after ".0".
		 */
		public WordResult(String word, int fraction, int confidence) {
			this.word = word;
			this.fraction = fraction;
			this.confidence = confidence;
			Tracer.recordWord(fraction, confidence);
			this.grade = fraction;
		}
	}

	/**
	 * For example, confidence="85.07" gives 85 in group 1 and 7 in group 2. A value whose first
	 * decimal digit is not 0 does not match, which leaves both confidence fields at 0.
	 */
	static private final Pattern interpretationPattern = Pattern
			.compile("<interpretation\\s+grammar\\s?=\\s?\"\\.SENTENCE\"\\s+confidence\\s?=\\s?\"(\\d+)\\.0(\\d)\\d*\"");
	static private final Pattern instancePattern = Pattern
			.compile("<instance>([\\s\\d\\w]*)</instance>");
	static private final Pattern inputPattern = Pattern
			.compile("<input mode\\s?=\\s?\"speech\" confidence\\s?=\\s?\"(\\d+)\\.0(\\d)\\d*\">(\\w+)<");

	public RecognitionResult(String content) {
		super(content);

		Matcher transcriptMatcher = instancePattern.matcher(content);
		transcript = (transcriptMatcher.find()) ? transcriptMatcher.group(1) : "";
		Matcher resultMatcher = interpretationPattern.matcher(content);
		if (resultMatcher.find()) {
			confidence = Integer.parseInt(resultMatcher.group(1));
			confidenceTenths = Integer.parseInt(resultMatcher.group(2));
		} else {
			confidence = 0;
			confidenceTenths = 0;
		}

		Vector<WordResult> wordResults = new Vector<RecognitionResult.WordResult>();
		Matcher wordMatcher = inputPattern.matcher(content);
		String word;
		int confidence, confidenceTenths;
		while (wordMatcher.find()) {
			word = wordMatcher.group(3);
			confidence = Integer.parseInt(wordMatcher.group(1));
			confidenceTenths = Integer.parseInt(wordMatcher.group(2));
			// The argument order is word, tenths digit, integer part. For "85.07" that gives
			// fraction 7 and confidence 85.
			WordResult e = new WordResult(word, confidenceTenths, confidence);
			Logger.debug("SP_ST MRCP_ContentRecognizeResponse", "Word '" + e.word
					+ "' got grade:" + e.grade + " with confidence:" + e.confidence);
			wordResults.add(e);
		}
		words = new WordResult[wordResults.size()];
		for (int i = 0; i < words.length; i++) {
			words[i] = wordResults.get(i);
		}

		// Tracer.recordResult returns its first argument, so the score equals confidenceTenths.
		// For "85.07" the score is 7.
		score = Tracer.recordResult(this.confidenceTenths, this.confidence);
	}
}
