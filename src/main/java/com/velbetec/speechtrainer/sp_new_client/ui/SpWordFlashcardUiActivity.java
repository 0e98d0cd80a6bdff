/*
 * Shows a single vocabulary word from the current vocab quiz unit as a flashcard: its text, its
 * definition, an example sentence in quotes and an optional picture. The screen opens with a
 * zoom-in animation and closes with a zoom-out. The word and sentence ids come from intent extras
 * and are looked up again on every resume.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.strings.LocalizedStrings;
import com.velbetec.speechtrainer.unit.Word;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;

import java.util.List;

public class SpWordFlashcardUiActivity extends SpUiActivityBase {

    private static final String logTag = SpWordFlashcardUiActivity.class.getSimpleName();
    public static final int requestCode = nextRequestCode();

    private TextView definitionView;
    private TextView sentenceView;
    private ImageView imageView;
    protected TextView titleView;

    @Override
    protected String getScreenName() {
        return "Word Flashcard";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.word_flashcard;
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }

    @Override
    protected int getRequestCode() {
        return requestCode;
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so the zoom-out animation replaces the default closing
        // transition.
        this.overridePendingTransition(R.anim.zoom_out, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.overridePendingTransition(R.anim.zoom_in, 0);

        titleView = (TextView)findViewById(ViewIds.title);
        definitionView = (TextView)findViewById(ViewIds.definition);
        sentenceView = (TextView)findViewById(ViewIds.sentence);
        imageView = (ImageView)findViewById(ViewIds.image);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both ids default to -1 when the extra is missing. In that case no word matches unless
        // one has id -1, and the views are left unchanged.
        int sentenceId = getIntent().getIntExtra("com.velbetec.speechtrainer.sp.SENTENCE_ID_KEY", -1);
        int wordId = getIntent().getIntExtra("com.velbetec.speechtrainer.sp.WORD_ID_KEY", -1);

        // The unit has to be a VocabQuizUnit, or this cast throws ClassCastException.
        VocabQuizUnit vocabQuizUnit = (VocabQuizUnit)getUnit();
        List<Word> wordsList = vocabQuizUnit.vocabulary.getWords();
        if (wordsList != null) {
            for (Word word : wordsList) {
                // Every word with the id is applied in turn, so with duplicates the last one wins;
                // with no match the views keep their previous text.
                if (word.getId() == wordId) {
                    titleView.setText(word.getText());
                    definitionView.setText(word.getDescription());
                    sentenceView.setText("\"" + LocalizedStrings.forCurrentLanguage()
                            .getString(vocabQuizUnit.metadata.unitId, sentenceId) + "\"");
                    if (word.getPicture() != null ) {
                        // The picture name is resolved against the unit's directory, so picture
                        // "cat.png" becomes "dir/cat.png".
                        Uri uri = Uri.parse(vocabQuizUnit.metadata.resolveDirectory() + "/" + word.getPicture());
                        imageView.setImageURI(uri);
                    }
                }
            }
        }
        else {
            Logger.debug (logTag, "The words list on the xml was null (vocabulary)");
        }
    }
}
