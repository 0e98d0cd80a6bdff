/*
 * Callback the keywords presenter uses to open a word's sentence.
 */
package com.velbetec.speechtrainer.topica.features.ui.exercises_screens.keywords_collection_activity;

public interface KeywordsCollectionView {

    void openSentence(int wordId, int sentenceId);
}
