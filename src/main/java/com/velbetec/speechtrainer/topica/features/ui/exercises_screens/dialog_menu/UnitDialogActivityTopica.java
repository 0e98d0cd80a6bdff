/*
 * Dialog exercise screen that adds an answer coverage display on top of the base dialog UI. It
 * supplies its own single- and double-sentence layouts, finds a grey overlay, a coverage label and
 * its background after creation, and shows or hides them together with the sentence score. When an
 * option is recognized, the recording's count is shown as a percentage and as the label
 * background's drawable level.
 */
package com.velbetec.speechtrainer.topica.features.ui.exercises_screens.dialog_menu;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbetec.speechtrainer.dialog.UiNotifier;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUnitDialogUiActivity;
import com.velbetec.speechtrainer.topica.R;
import com.velbetec.speechtrainer.unit.DialogRecording;

/**
 * An activity that applies custom dialog UI modifications
 */
public class UnitDialogActivityTopica extends SpUnitDialogUiActivity {

    /**
     * Set in onCreate; the show and hide overrides below expect all three to be found, or they
     * fail on null.
     */
    private LinearLayout greyLayout;
    private TextView answerCoverageText;
    private FrameLayout answerCoverageBackground;

    /**
     * This layout and the double one must both contain the three coverage view ids used in
     * onCreate.
     */
    @Override
    protected int getSingleSentenceLayout() {
        return R.layout.unit_dialog_single_sentence_layout_topica;
    }

    @Override
    protected int getDoubleSentenceLayout() {
        return R.layout.unit_dialog_double_sentence_layout_topica;
    }

    @Override
    public void hideSentenceScore() {
        // The base class hides its score first, and then the coverage overlay is hidden too.
        super.hideSentenceScore();
        greyLayout.setVisibility(View.GONE);
        answerCoverageBackground.setVisibility(View.GONE);
        answerCoverageText.setVisibility(View.GONE);
    }

    @Override
    public void showScoreAnimation(AnimationDrawable animation) {
        super.showScoreAnimation(animation);
        greyLayout.setVisibility(View.VISIBLE);
        answerCoverageBackground.setVisibility(View.VISIBLE);
        answerCoverageText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate so the search covers the content the base class has
        // installed.
        greyLayout = findViewById(R.id.grey_layout_during_dialog);
        answerCoverageText = findViewById(R.id.answer_coverage_during_dialog);
        answerCoverageBackground = findViewById(R.id.answer_coverage_background_during_dialog);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showRecognizedOption(int optionIndex, DialogRecording dialogRecording, UiNotifier uiNotifier) {
        super.showRecognizedOption(optionIndex, dialogRecording, uiNotifier);

        //show answer coverage
        int coverageLevel = dialogRecording.count;

        // The same count drives both the drawable level and the text: a count of 75 sets level 75
        // and shows "75%".
        answerCoverageText.getBackground().setLevel(coverageLevel);
        answerCoverageText.setText(coverageLevel + "%");
    }
}
