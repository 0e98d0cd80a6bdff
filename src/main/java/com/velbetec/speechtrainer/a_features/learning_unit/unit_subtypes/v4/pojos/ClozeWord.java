/*
 * Models one token of a cloze text, which is either plain text or a placeholder such as "_3," that
 * marks a gap. A placeholder carries a shuffled list of choices, a correct answer and the user's
 * pick. Its numeric id is parsed only when isPlaceHolder runs, so getId returns -1 until then.
 * Every answer check goes through isPlaceHolder, so a plain word never counts as answered.
 */
package com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClozeWord implements Serializable {

	private static final long serialVersionUID = 3151855523296222789L;
	/**
	 * The pattern is an underscore, then one or more digits captured as the id, then any trailing
	 * punctuation. For example, "_12." matches with id 12, while "word_1" fails a whole-text
	 * match.
	 */
	private static final String REGEX_PATTERN = "_([0-9]+)([\\p{Punct}])*";
	private static Pattern mPattern = Pattern.compile(REGEX_PATTERN);
	private int mId = -1;
	private List<String> mPossibleAnswers = null;
	private String mText = "";
	private String mCorrectAnswer = null;
	private String mUserAnswer = null;

	public ClozeWord(String text) {
		super();
		this.mText = text;
	}

	private void setId() {
		Matcher matcher = mPattern.matcher(mText);
		if (matcher.find()) {
			try {
				// A digit run too long for an int throws here and the exception is swallowed, so
				// the id keeps its previous value, which is -1 on the first call.
				mId = Integer.parseInt(matcher.group(1));
			} catch (Exception e) {
			}
		}
	}

	public String getCompleteWord() {
		return "            ";
	}

	public String getCorrectAnswer() {
		return mCorrectAnswer;
	}

	public int getId() {
		return mId;
	}

	public List<String> getPossibleAnswers() {

		// setPossibleAnswers must run first. Copying leaves the stored shuffled order untouched by
		// the filtering below.
		List<String> answers = new ArrayList<>();
		answers.addAll(mPossibleAnswers);
		// Don't show previously selected answers when possible answers is going be rendered
		// once again
		if (hasAnswer()) {
			List<String> filteredAnswers = new ArrayList<>();
			filteredAnswers.add(mUserAnswer);
			// removeAll drops every entry equal to the user's answer, not only the first one.
			answers.removeAll(filteredAnswers);
		}

		return answers;
	}

	public String getText() {
		return mText;
	}

	public String getUserAnswer() {
		return mUserAnswer;
	}

	public boolean hasAnswer() {
		return isPlaceHolder() && mUserAnswer != null;
	}

	public boolean isCorrect() {
		// The comparison calls equals on the correct answer, so a correct answer must be set
		// before an answered placeholder is checked.
		return hasAnswer() && mCorrectAnswer.equals(mUserAnswer);
	}

	public boolean isPlaceHolder() {
		// matches requires the whole text to fit the pattern, while setId then uses find to pull
		// out the digits. Each call parses the id again.
		boolean isPlaceHolder = mPattern.matcher(mText).matches();
		if (isPlaceHolder) {
			setId();
		}
		return isPlaceHolder;
	}

	public boolean isQuestion() {
		return isPlaceHolder();
	}

	public void setCorrectAnswer(String correctAnswer) {
		mCorrectAnswer = correctAnswer;
	}

	public void setPossibleAnswers(String[] possibleAnswers) {
		mPossibleAnswers = new ArrayList<String>(Arrays.asList(possibleAnswers));
		mPossibleAnswers = shuffleArray(mPossibleAnswers);
	}

	public void setText(String text) {
		mText = text;
	}

	public void setUserAnswer(String answer) {
		mUserAnswer = answer;
	}

	public List<String> shuffleArray(List<String> array) {
		long seed = System.nanoTime();
		// The given list is shuffled in place with a random source seeded from the nanosecond
		// clock, and that same list is returned.
		Collections.shuffle(array, new Random(seed));
		return array;
	}
}
