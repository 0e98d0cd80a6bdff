/*
 * Starts other screens through the FlowManager singleton. It either launches a single flashcard
 * stage that carries unit, sentence and word ids as extras, or launches the whole Main flow for a
 * result.
 */
package com.velbetec.speechtrainer.topica.app;

import android.app.Activity;

import app.flow.FlowManager;

import com.velbetec.speechtrainer.login.RequestCode;

import kotlin.jvm.internal.Intrinsics;

public final class Navigation {

    public final void startFlashcard(Activity sourceActivity, long unitId, int sentenceId, int wordId) {
        Intrinsics.checkNotNullParameter(sourceActivity, "sourceActivity");
        FlowManager.StageInfo stageInfo = FlowManager.getInstance().createStageInfo("flashcard", "SpeakV3");
        // The receiving stage must read these exact key strings.
        stageInfo.putLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", unitId);
        stageInfo.putIntExtra("com.velbetec.speechtrainer.sp.SENTENCE_ID_KEY", sentenceId);
        stageInfo.putIntExtra("com.velbetec.speechtrainer.sp.WORD_ID_KEY", wordId);
        stageInfo.start(sourceActivity);
    }

    public final void startMain(Activity sourceActivity) {
        Intrinsics.checkNotNullParameter(sourceActivity, "sourceActivity");
        // The request code is the enum constant's ordinal, so reordering RequestCode changes the
        // value the result comes back with.
        FlowManager.getInstance().initiateFlow("Main", true).startForResult(sourceActivity, RequestCode.MAIN_REQUEST_CODE.ordinal());
    }

}
