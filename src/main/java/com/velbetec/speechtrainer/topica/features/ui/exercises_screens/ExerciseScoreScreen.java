/*
 * Extends the dialog script adapter so each bound list item also shows a percentage score.
 * bindSessionItem lets the parent bind the item first. It then picks a recording from the
 * session's scores by halving the position and writes that recording's count plus a percent sign
 * into the item's percentage_score view.
 */
package com.velbetec.speechtrainer.topica.features.ui.exercises_screens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;
import com.velbetec.speechtrainer.dialog.DialogStepManager;
import com.velbetec.speechtrainer.session.Session;
import com.velbetec.speechtrainer.sp_new_client.ui.DialogScriptAdapter;
import com.velbetec.speechtrainer.strings.LocalizedStrings;
import com.velbetec.speechtrainer.topica.R;
import com.velbetec.speechtrainer.unit.DialogRecording;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

public final class ExerciseScoreScreen extends DialogScriptAdapter {

    private final Session results;

    public ExerciseScoreScreen(VocabQuizUnit speakingUnit, Context context, String baseUrl, LocalizedStrings stringManager, File profilePicFile, File deviceSpeakerProfileImageFile, Session results, WebViewClient webViewClient, DialogStepManager dialogStepManager, MediaPlayer mediaPlayer) {
        // The session goes both to the parent and into a field here. It, the step manager and the
        // media player are not checked for null.
        super(speakingUnit, context, baseUrl, stringManager, profilePicFile, deviceSpeakerProfileImageFile, results, webViewClient, dialogStepManager, mediaPlayer);
        Intrinsics.checkNotNullParameter(speakingUnit, "speakingUnit");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(stringManager, "stringManager");
        Intrinsics.checkNotNullParameter(profilePicFile, "profilePicFile");
        Intrinsics.checkNotNullParameter(deviceSpeakerProfileImageFile, "deviceSpeakerProfileImageFile");
        Intrinsics.checkNotNullParameter(webViewClient, "webViewClient");
        this.results = results;
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void bindSessionItem(int position, View linearLayout) {
        super.bindSessionItem(position, linearLayout);
        // Two items share one score: positions 0 and 1 read row 0, and positions 4 and 5 read row
        // 2. Whenever results are set, the row must lie within the scores list.
        int row = position / 2;
        Session results = this.results;
        List<DialogRecording> scores = results != null ? results.getScores() : null;
        DialogRecording score = scores != null ? scores.get(row) : null;
        TextView attemptNumber = linearLayout != null ? (TextView) linearLayout.findViewById(R.id.percentage_score) : null;
        if (attemptNumber != null) {
            // With no session or no recording, the label reads 0%.
            attemptNumber.setText((score != null ? score.count : 0) + "%");
        }
    }

}
