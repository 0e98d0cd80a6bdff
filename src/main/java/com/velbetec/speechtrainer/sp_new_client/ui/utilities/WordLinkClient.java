package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.telemetry.Logger;
import app.flow.FlowManager;
import com.velbetec.speechtrainer.unit.Word;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;

import java.net.URI;
import java.util.List;

/**
 * Handles sp://word links by opening the flashcard flow for the clicked word.
 */
public class WordLinkClient extends WebViewClient {
	final private String tag = WordLinkClient.class.getSimpleName();
	Activity activity;

	public WordLinkClient(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		URI uri = URI.create(url);
		if (uri.getScheme().equals("sp")) {
			// The path is /<unit id>/<sentence index>/<word id>.
			String[] parameters = uri.getPath().split("/");
			long dialogTopicId = Long.parseLong(parameters[1]);
			int stepIndex = Integer.parseInt(parameters[2]);
			int wordIndex = Integer.parseInt(parameters[3]);

			UnitProvider prov = UnitProvider.getInstance();
			VocabQuizUnit dialogTopic = (VocabQuizUnit) prov
					.getLoadedUnit(dialogTopicId);

			List<Word> words = dialogTopic.vocabulary.getWords();
			if (words != null) {
				for (Word word : words) {
					if (word.getId() == wordIndex) {
						FlowManager.FlowLauncher flashcards = FlowManager.getInstance()
								.initiateFlow("flashcard");
						flashcards.putIntExtra("com.velbetec.speechtrainer.sp.SENTENCE_ID_KEY",
								stepIndex);
						flashcards.putIntExtra("com.velbetec.speechtrainer.sp.WORD_ID_KEY", wordIndex);
						flashcards.start(activity);
					}
				}
			} else {
				Logger.debug(tag,
						"The words list on the xml was null (vocabulary)");
			}
			// Returning true consumes the sp link even when no word matched, so the WebView never
			// tries to load it.
			return true;
		} else {
			return false;
		}
	}
}
