/*
 * Shows the introduction before a double-answer dialog and plays an intro sound each time the
 * screen starts. Its stage callback copies the dialog position and unit id from this screen's
 * intent into the next stage's intent, so the following screen gets the same branch and unit.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.content.Intent;
import android.os.Bundle;

import app.flow.FlowManager;

import com.velbetec.speechtrainer.common.ExtraKeys;

import java.util.Locale;

/**
 * Displays the double answer introduction screen
 */
public class SpDoubleAnswerIntroUiActivity extends SpExerciseActivityBase {

    /**
     * Taken from the shared request-code counter once, when the class loads.
     */
    private static final int introRequestCode = SpUiActivityBase.nextRequestCode();

    private FlowManager.StageCallback intentHandler = new FlowManager.StageCallback() {

        @Override
        public void onStageLoaded(String flowName, String currentStage, String nextStage, Intent currentStageIntent,
                                  Intent nextStageIntent) {
            // Both values default to -1 and are forwarded unchanged, so a missing extra reaches
            // the next stage as -1.
            int dialogPosition = currentStageIntent.getIntExtra(ExtraKeys.branch, -1);
            long unitId = currentStageIntent.getLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", -1);
            nextStageIntent.putExtra(ExtraKeys.branch, dialogPosition);
            nextStageIntent.putExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", unitId);
        }
    };

    @Override
    protected String getScreenName() {
        String categoryName = getCategory().getDisplayName();
        int unitIndex = getCategory().indexOfUnit(getUnit().metadata) + 1;
        return String.format(Locale.US, "%s %d Double Answer Dialog Intro", categoryName, unitIndex);
    }

    @Override
    protected String getLogTag() {
        return "SpDoubleAnswerIntroUiActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.double_answer_intro;
    }

    @Override
    protected int getRequestCode() {
        return introRequestCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setResultListener(intentHandler);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, so the sound plays again whenever the screen comes back into
        // view.
        playSound(R.raw.intro);
    }
}
