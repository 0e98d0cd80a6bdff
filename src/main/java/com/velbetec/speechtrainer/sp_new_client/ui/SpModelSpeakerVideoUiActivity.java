/*
 * Plays the model speaker's media for one session step full screen and closes itself when playback
 * ends. onStart reads the step index from the intent and looks up that step's media in the current
 * session's scores. onResume, which Android runs after onStart, plays that media on the VideoView.
 * A multi-track source uses a VideoPlayer and any other source uses an AudioPlayer. The completion
 * callback calls finish. Zoom transitions are applied on open and on close.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.os.Bundle;
import android.widget.VideoView;

import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.dialog.MediaSource;
import com.velbetec.speechtrainer.media.player.AudioPlayer;
import com.velbetec.speechtrainer.media.player.VideoPlayer;
import com.velbetec.speechtrainer.session.Session;

import java.util.Locale;

public class SpModelSpeakerVideoUiActivity extends SpUiActivityBase {

    public static final int REQUEST_CODE = SpUiActivityBase.nextRequestCode();

    private MediaSource model;
    private VideoView videoView;

    private int stepIndex;

    //region overrides

    @Override
    protected String getScreenName() {

        String categoryName = getCategory().getDisplayName();
        int list_item_a = getCategory().indexOfUnit(getUnit().metadata) + 1;
        // The step number is appended only for indexes above 0. A missing extra gives -1, which
        // adds nothing.
        String stepStr = stepIndex > 0 ? " " + String.valueOf(stepIndex) : "";

        // Locale.US keeps the number formatting the same regardless of device language.
        return String.format(Locale.US, "%s %d Model Speaker Video %s", categoryName, list_item_a, stepStr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.model_speaker_video;
    }

    @Override
    protected String getLogTag() {
        return "SpModelSpeakerVideoUiActivity";
    }

    @Override
    protected int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition is set after super.finish so that it applies to this closing
        // activity.
        overridePendingTransition(R.anim.zoom_out, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.zoom_in, 0);

        videoView = (VideoView) findViewById(ViewIds.full_screen_video);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        (model.multiTrack ? new VideoPlayer(videoView) : new AudioPlayer(videoView))
                .play(model, new Runnable() {
            @Override
            public void run() {
                SpModelSpeakerVideoUiActivity.this.finish();
            }
        }, null, null);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Defaults to -1 when the intent carries no step index.
        stepIndex = getIntent().getIntExtra("com.velbetec.speechtrainer.sp.STEP_INDEX_EXTRA", -1);
        // Requires an active Session.currentSession whose scores list has an entry at stepIndex.
        model = Session.currentSession.getScores().get(stepIndex).userOption.media;

    }
    //endregion

}
