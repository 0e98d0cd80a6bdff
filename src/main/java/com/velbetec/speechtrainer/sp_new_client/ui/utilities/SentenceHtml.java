package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.text.TextUtils;
import android.util.SparseArray;

import app.telemetry.Logger;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.mrcp.response.RecognitionResult;
import com.velbetec.speechtrainer.session.SessionStats;
import com.velbetec.speechtrainer.strings.LocalizedStrings;
import com.velbetec.speechtrainer.unit.DialogRecording;
import com.velbetec.speechtrainer.unit.ReferredSentence;
import com.velbetec.speechtrainer.unit.Word;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

import java.util.List;
import java.util.Locale;

/**
 * This class is a util that helps build the result-view when the student
 * is done after speaking a sentence.
 */
public class SentenceHtml {
	private static final String TAG = "e";

	private static boolean demoMode = false;

	/**
	 * Generates HTML string for a sentence with its words.
	 * 
	 * @param sentenceIndex
	 *            The index of the sentence in the unit.
	 * @param dialogTopic
	 *            The unit the sentence belongs to.
	 * @param active
	 *            Whether the sentence is rendered as plain localized text.
	 * @return HTML string for a sentence with its words.
	 */
	public static String renderSentenceHtml(int sentenceIndex,
			VocabQuizUnit dialogTopic, boolean active) {
		// The empty class tag gives the body an empty class attribute; null would give none.
		String sentence = buildSentenceHtml(sentenceIndex, null, dialogTopic,
				active, "");

		return sentence;
	}
	
	/**
	 * Builds the full page for a sentence. Inactive sentences get a link for
	 * every word that is part of the unit's vocabulary.
	 */
	private static String buildSentenceHtml(int id, String sentence,
			VocabQuizUnit dialogTopic, boolean active, String classTag) {
		String html;
		// Active sentences are the raw localized string with no word links. Only the inactive
		// branch builds links and HTML-encodes the text.
		if (active) {
			LocalizedStrings localizedStrings = LocalizedStrings
					.forLanguage(TrainerApplication.getTrainingSession().getToken());
			html = localizedStrings.getString(dialogTopic.metadata.unitId, id);
		} else {
			/**
			 * if no string was provided to the function, load it from the
			 * localized strings.
			 */
			final String language = TrainerApplication.getTrainingSession()
					.getToken();
			String step = sentence;
			if (step == null) {
				LocalizedStrings localizedStrings = LocalizedStrings
						.forLanguage(language);
				step = localizedStrings.getString(dialogTopic.metadata.unitId, id);
				/** Some steps have multiple sentences in single string */
				if (step != null) {
					// Only the first of several ";"-separated sentences is shown. A string without
					// ";" is kept whole.
					step = step.split(";")[0];
				}
			}

			// Without text the page has an empty body and no class, even when a class tag was
			// given.
			if (step == null) {
				return wrapSentence("", null);
			}

			SparseArray<Word> words = indexWordsBySentence(id,
					dialogTopic.vocabulary.getWords());

			/**
			 * Link each known word so a click on it can be handled.
			 */
			final StringBuilder webStepBuilder = new StringBuilder();

			// The two patterns are complements. stepWords holds the word runs and sentenceSplits
			// holds what lies between them. For "Hi, Bob!", stepWords is ["Hi", "", "Bob"] and
			// sentenceSplits is ["", "", ", ", "", "", "!"], so the loop writes back "Hi, Bob!".
			String wordSplitter = "[^0-9a-zA-Z\\p{InHebrew}\\p{InArabic}']";
			String[] stepWords = step.split(wordSplitter);
			// Append the actual characters between the words, to allow the user to
			// interact with that as well.
			String sentenceSplitter = "[0-9a-zA-Z\\p{InHebrew}\\p{InArabic}']";
			String[] sentenceSplits = step.split(sentenceSplitter);

			int wordLocation = 0;
			int sentenceSplitNumber = 0;
			for (String stepWord : stepWords) {
				Word currentWord = null;

				// An empty entry from a leading separator is kept only while nothing has been
				// written, so leading punctuation is still emitted. Later empty entries are
				// skipped and do not advance wordLocation.
				if (stepWord.length() == 0) {
					if (webStepBuilder.length() > 0) {
						continue;
					}
				} else {
					// wordLocation counts only non-empty words from 0, the same positions
					// indexWordsBySentence keys on.
					currentWord = words.get(wordLocation);
					wordLocation++;
				}
				if (currentWord != null) {
					// WordLinkClient parses this unit/sentence/word id path. Locale.US keeps the
					// numbers in ASCII digits.
					webStepBuilder.append(String.format(Locale.US,
							"<a href='sp://word/%d/%d/%d'>%s</a>", dialogTopic.metadata.unitId,
							id, currentWord.getId(), TextUtils.htmlEncode(stepWord)));
				} else {
					webStepBuilder.append(TextUtils.htmlEncode(stepWord));
				}

				// the next splitter which we should use to break if needed.
				String sentenceSplit = "";
				// Search for the next non-empty split.
				while (sentenceSplit.length() == 0
						&& sentenceSplitNumber < sentenceSplits.length) {
					sentenceSplit = sentenceSplits[sentenceSplitNumber];
					sentenceSplitNumber++;
				}
				webStepBuilder.append(TextUtils.htmlEncode(sentenceSplit));
			}

			html = webStepBuilder.toString();
		}
		return wrapSentence(html, classTag);
	}

	/**
	 * Generates HTML string with the responseIndex's words marked green and
	 * red, which is a sentence which the student recorded.
	 *
	 * @param marks
	 *            The sentence array from the backend with the marks.
	 * @return HTML string with the responseIndex's words marked green and red.
	 */
	public static String buildHtml(RecognitionResult.WordResult[] marks) {
		// Without a unit and word index every word becomes a plain span.
		return buildMarkedHtml(marks, null, -1, null);
	}

	/**
	 * Generates HTML string with the responseIndex's words marked green and
	 * red, which is a sentence which the student recorded.
	 * 
	 * @param marks
	 *            The sentence array from the backend with the marks.
	 * @param topic
	 *            The unit the sentence belongs to.
	 * @param sentenceIndex
	 *            The index of the sentence in the unit.
	 * @param words
	 *            The vocabulary words by their position in the sentence.
	 * @return HTML string with the responseIndex's words marked green and red.
	 */
	private static String buildMarkedHtml(RecognitionResult.WordResult[] marks,
			VocabQuizUnit topic, int sentenceIndex, SparseArray<Word> words) {
		final StringBuilder text = new StringBuilder();
		final String marksSplitter = "-";
		// The position i is both the word's place in the sentence and its key in words.
		for (int i = 0; i < marks.length; i++) {
			final RecognitionResult.WordResult mark = marks[i];
			final StringBuilder result = new StringBuilder();
			// The opening tag is left unclosed so the class attribute can be added before ">".
			result.append(openingTag(topic, sentenceIndex, words, i));
			// Grade 2 gets no class, below 2 is bad and above 2 is good.
			if (mark.grade < 2) {
				result.append("class='bad'");
			} else if (mark.grade > 2) {
				result.append("class='good'");
			}

			String wordWithoutSplitting = "";
			// A word ending in "-" is joined to the next one by "-" instead of a space. The last
			// word is also followed by its separator.
			if (mark.word.endsWith(marksSplitter)) {
				// Strip the splitter.
				wordWithoutSplitting = mark.word.substring(0,
						mark.word.length() - 1);
			} else {
				wordWithoutSplitting = mark.word;
			}
			result.append(String.format(Locale.US, ">%s",
					TextUtils.htmlEncode(wordWithoutSplitting)));

			// closingTag only checks words, so topic and words must be both null or both set to
			// keep span and anchor tags matched.
			result.append(closingTag(words, i));
			String separationSign = mark.word.endsWith(marksSplitter) ? marksSplitter
					: " ";
			text.append(result).append(separationSign);
		}
		return text.toString();
	}

	/**
	 * Generates the HTML page for a recorded sentence.
	 * 
	 * @param recording
	 *            The recording of the sentence.
	 * @param dialogTopic
	 *            The unit the sentence belongs to.
	 * @return The HTML page, with the words marked if the recording has marks.
	 */
	public static String renderUnit(DialogRecording recording,
			VocabQuizUnit dialogTopic) {
		if (demoMode) {
			return "<html><head><link rel='stylesheet' type='text/css' href='sentence_web_view.css'/></head><body>Hello Mr. Andrews. This is Peter William from ABC company. I was wondering if we could get together tomorrow to talk about the new project.</body></html>";
		}

		// The recording's sentence string id selects both the localized text and the word positions.
		int topicId = recording.userOption.sentenceStringId;

		String sentence = null;
		// Without per-word marks the whole sentence is rebuilt from the localized text and colored
		// by the overall grade, using the same thresholds as single words.
		if (recording.segments == null) {
			String classTag = recording.index < 2 ? "bad"
					: recording.index > 2 ? "good" : "";
			sentence = buildSentenceHtml(topicId, null, dialogTopic,
					false, classTag);
		} else {
			SparseArray<Word> words = indexWordsBySentence(topicId,
					dialogTopic.vocabulary.getWords());
			sentence = buildMarkedHtml(recording.segments, dialogTopic, topicId,
					words);
			sentence = wrapSentence(sentence, null);
		}
		return sentence;
	}

	/**
	 * Wrap the sentence in a full web-page markup, and enable right-to-left
	 * direction if needed.
	 * 
	 * @param sentence
	 *            The sentence html to use.
	 * @param classTag
	 *            The class of the body, or null for none.
	 * @return The sentence html in a web-view friendly markup.
	 */
	private static String wrapSentence(String sentence, String classTag) {
		String optionalClass = classTag != null ? String.format(Locale.US,
				" class='%s'", classTag) : "";
		// Direction follows the data store setting, not the sentence's own characters.
		boolean isHebrew = TrainerApplication.getDataStore().isRtlEnabled();
		String hebrewSupport = isHebrew ? " dir=\"rtl\"" : "";
		/** Add some styling */
		sentence = String
				.format(Locale.US,
						"<html%s><head><link rel='stylesheet' type='text/css' href='sentence_web_view.css'/></head><body%s>%s</body></html>",
						hebrewSupport, optionalClass, sentence);
		return sentence;
	}

	/**
	 * Maps the positions of the words in the given sentence to their
	 * corresponding Words.
	 * 
	 * @param dialogId
	 *            The matching sentence
	 * @param words
	 *            The vocabulary words.
	 * @return The words of the given sentence by their positions.
	 */
	public static SparseArray<Word> indexWordsBySentence(int dialogId,
			List<Word> words) {
		/** Match words to their locations in the sentence. */
		SparseArray<Word> definedWords = new SparseArray<Word>();
		// A null list gives an empty index, so every lookup returns null and no word is linked.
		if (words == null) {
			Logger.debug(TAG,
					"The words list on the xml is null (in the vocabulary)");
		} else {
			for (Word word : words) {
				for (ReferredSentence ref : word.getReferredSentences()) {
					if (ref.getSentenceId() == dialogId) {
						int[] listInSentence = ref.getWordPositions();
						for (int index : listInSentence) {
							// If two words claim the same position, the later one in the list
							// wins.
							definedWords.put(index, word);
						}
						// Only the first reference of each word to this sentence is used.
						break;
					}
				}
			}
		}
		return definedWords;
	}

	private static String closingTag(SparseArray<Word> definedWords,
			int wordIndex) {
		if (definedWords == null || definedWords.get(wordIndex) == null) {
			return "</span>";
		} else {
			return "</a>";
		}
	}

	private static String openingTag(VocabQuizUnit topic, int sentenceIndex,
			SparseArray<Word> definedWords, int wordIndex) {
		String result = "<span ";
		if (topic == null || definedWords == null
				|| definedWords.get(wordIndex) == null) {
			return result;
		}
		Word word = definedWords.get(wordIndex);
		if (word != null) {
			result = String.format(Locale.US,
					"<a href='sp://word/%d/%d/%d' ", topic.metadata.unitId,
					sentenceIndex, word.getId());
		}
		return result;
	}

	/**
	 * Translates a student’s sentence score into a percentage, capped at 100.
	 * 
	 * @param score
	 *            The score sent from the backend.
	 * @return The percentage, at most 100.
	 */
	public static int scoreToPercent(float score) {
		// 1 maps to 60, 2 to 75, 3 to 90 and 4 to 105, which is capped to 100. There is no lower
		// bound, so 0 gives 45.
		return Math.min(100,
				Math.round((score - 1.0F) / 3.0F * 45.0F + 60.0F));
	}

	/**
	 * Averages the mean score of every stored session of the given unit.
	 */
	public static int averageScore(UnitMetadata topic) {
		float score = 0;
		List<SessionStats> sessions = TrainerApplication.getContentProvider()
				.getScores(topic);
		for (SessionStats stats : sessions) {
			float sessionScore = 0;
			for (int i = 0; i < stats.values.length; i++) {
				sessionScore += stats.values[i];
			}
			// A session with no values divides 0 by 0 and yields NaN, which carries into the
			// total.
			sessionScore /= stats.values.length;
			score += sessionScore;
		}
		// With no sessions this is also NaN, and Math.round(NaN) returns 0.
		score /= sessions.size();
		return Math.round(score);
	}

	/**
	 * Returns the duration of the unit rounded up.
	 */
	public static int getRoundedDuration(VocabQuizUnit dialogTopic) {
		double duration = TrainerApplication.getContentProvider()
				.getCategoryScore(dialogTopic);
		// Any fraction rounds up: 2.1 gives 3, while 3.0 stays 3.
		int result = (int) Math.ceil(duration);
		return result;
	}
}
