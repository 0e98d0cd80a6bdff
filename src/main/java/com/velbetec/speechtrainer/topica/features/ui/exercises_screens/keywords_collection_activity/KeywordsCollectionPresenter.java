/*
 * Turns a tapped word into a request to open one of its sentences, passing the word id and
 * sentence id back to the view.
 */
package com.velbetec.speechtrainer.topica.features.ui.exercises_screens.keywords_collection_activity;

import com.velbetec.speechtrainer.unit.ReferredSentence;
import com.velbetec.speechtrainer.unit.Word;

public final class KeywordsCollectionPresenter {

    private final KeywordsCollectionView view;

    public final void onWordSelected(Word word) {
        final KeywordsCollectionView view = this.view;
        final int id = word.getId();
        // Needs at least one referred sentence, since only the first one is opened; an empty list
        // throws here.
        final Object value = word.getReferredSentences().get(0);
        view.openSentence(id, ((ReferredSentence)value).getSentenceId());
    }

    public KeywordsCollectionPresenter(KeywordsCollectionView view) {
        this.view = view;
    }
}
