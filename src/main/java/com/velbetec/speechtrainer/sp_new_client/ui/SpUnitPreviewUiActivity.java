/*
 * Plays a unit's preview media, audio or video depending on the unit, while subtitles and a
 * progress bar follow playback, then moves the flow to the next stage. onResume builds the player,
 * sets its thumbnail background and registers an analytics flow listener, and gaining window focus
 * starts playback. onPause cancels every handler task, unregisters the listener and releases the
 * player, so the next resume starts over. When playback ends, the sentence is hidden and, one
 * second later, the next stage starts and this screen finishes; the Next button does the same at
 * once.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.analytics.event.EventName;
import app.telemetry.Logger;
import app.flow.FlowListener;
import app.flow.FlowManager;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.dialog.MediaSource;
import com.velbetec.speechtrainer.media.player.AudioPlayer;
import com.velbetec.speechtrainer.media.player.PlaybackController;
import com.velbetec.speechtrainer.media.player.SubtitleScheduler;
import com.velbetec.speechtrainer.media.player.VideoPlayer;
import com.velbetec.speechtrainer.unit.SubtitleParser;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;

import java.io.File;
import java.util.Locale;

/**
 * This activity is responsible for displaying preview content for a unit.
 */

public class SpUnitPreviewUiActivity extends SpExerciseActivityBase {

    /**
     * Taken from nextRequestCode when the class loads.
     */
    public static final int previewRequestCode = nextRequestCode();
    protected PlaybackController previewPlayer;
    protected Handler handler;
    protected TextView sentenceView;

    /**
     * Set by createPlayer; startPreview does nothing while it is null.
     */
    private SubtitleParser unitData;
    private String analyticsKey;
    private FlowListener nextListener;
    private ProgressBar progressBar = null;
    /**
     * Counts startPreview calls, so subtitle scheduling started by an older call can tell it is
     * stale.
     */
    private int playRequestId = 0;
    /**
     * Pauses the player when one exists and skips a null player, as happens after onPause.
     */
    private final Runnable stopPlaybackTask = new Runnable () {
        @Override
        public void run () {
            if (previewPlayer != null) {
                previewPlayer.pause();
            }
        }
    };

    @Override
    protected String getScreenName() {
        String unitName = getCategory().getDisplayName();
        // One-based position of the unit in its category: the unit at index 2 of a category named
        // "Basics" gives "Basics 3 Listen". Locale.US keeps the digits ASCII.
        int unitId = getCategory().indexOfUnit(getUnit().metadata) + 1;
        return String.format(Locale.US, "%s %d Listen", unitName, unitId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.unit_preview_layout;
    }

    @Override
    protected String getLogTag() {
        return "SP_ST SpSpeakUiActivity";
    }

    @Override
    protected int getRequestCode() {
        return previewRequestCode;
    }

    /**
     * Creates the player for the unit's media: a video player for multi track media, an audio player otherwise.
     * @return The player itself, must not be null.
     */
    protected PlaybackController createPlayer() {
        // Also stores the unit's subtitle data for startPreview. Multi-track media get a video
        // player, and other media get an audio player on the same view.
        unitData = ((UnitHolder.UnitProvider)getUnit()).getUnit();
        PlaybackController playerCreated;
        if (unitData.media.multiTrack) {
            VideoView videoView = (VideoView)findViewById(ViewIds.video_view);
            playerCreated = new VideoPlayer(videoView);
        }
        else {
            playerCreated = new AudioPlayer(findViewById(ViewIds.video_view));
        }

        // With no subtitles there is nothing to show, so the sentence view is hidden.
        if (unitData.subtitles.length == 0) {
            sentenceView.setVisibility(View.INVISIBLE);
        }
        return playerCreated;
    }

    /**
     * Create the task to be run when playback ends
     * @return The task to run, by default, advance to next screen
     */
    protected Runnable createFinishTask() {
        return new Runnable() {
            public void run() {
                if (sentenceView != null) {
                    sentenceView.setVisibility(View.INVISIBLE);
                    sentenceView.invalidate();
                }
                // The one-second delay runs on the activity handler, so onPause removing its
                // callbacks cancels the stage change.
                handler.postDelayed (new Runnable() {
                    public void run() {
                        FlowManager manager = FlowManager.getInstance();
                        FlowManager.StageInfo info = manager.createStageInfo();
                        String title = getString(StringResources.icon_listen);
                        info.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", title);
                        // Starts the next flow stage with the listen title and request code 1,
                        // then closes this screen.
                        info.startForResult(SpUnitPreviewUiActivity.this, 1);

                        finish();
                    }
                }, 1000);
            }
        };
    }

    protected boolean isPlaying () {
        return previewPlayer != null && previewPlayer.isPlaying();
    }

    protected void startPreview() {
        if (unitData != null) {
            if (sentenceView != null)
                sentenceView.setVisibility(View.VISIBLE);
            // Each call gets a new id. With ids 1 then 2, the first call's isActive sees 2 != 1,
            // so its scheduling stops.
            final int requestId = ++playRequestId;
            final Runnable runnable = createFinishTask();
            MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Schedule progress updates and subtitle display
                    SubtitleScheduler.scheduleProgressAndSubtitles(handler, getUnit().metadata.unitId,
                            unitData.subtitles, sentenceView, progressBar, mp.getDuration(),
                            new SubtitleScheduler.ActiveState () {
                                @Override
                                public boolean isActive() {
                                    // Subtitle and progress updates continue only while the player
                                    // is playing and no newer startPreview call has happened.
                                    return SpUnitPreviewUiActivity.this.isPlaying() && playRequestId == requestId;
                                }
                            });
                }
            };
            final MediaSource media = unitData.media;
            MediaSource source;
            Uri fileUri;
            // Multi-track media play from the video, default and last URIs and need the video file
            // on disk. Other media play from the audio and fallback URIs and need the audio file.
            if (media.multiTrack) {
                source = MediaSource.fromUris(media.videoUri, media.defaultUri, media.lastUri);
                fileUri = unitData.media.videoUri;
            }
            else {
                source = MediaSource.forAudio(media.audioUri, media.fallbackUri);
                fileUri = unitData.media.audioUri;
            }
            // When the local file is missing, a pending catalog action starts instead of playback.
            if (!new File(fileUri.getPath()).exists()) {
                startPendingAction("catalog");
            }
            else {
                previewPlayer.play(source, runnable, null, preparedListener);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because the finish task, the subtitle scheduler and onPause all use it.
        this.handler = new Handler();
        sentenceView = (TextView)findViewById(ViewIds.server_sentence);
        progressBar = (ProgressBar)findViewById(ViewIds.progress_bar);
        analyticsKey = getUnit().metadata.name;

        // Next skips the rest of playback and moves on without the one-second delay.
        findViewById(ViewIds.next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FlowManager manager = FlowManager.getInstance();
                FlowManager.StageInfo info = manager.createStageInfo();
                String title = getString(StringResources.icon_listen);
                info.putStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE", title);
                info.startForResult(SpUnitPreviewUiActivity.this, 1);

                finish();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        //Make sure all tasks are stopped
        handler.removeCallbacksAndMessages(null);
        // Removed here because onResume adds a new listener each time it runs.
        FlowManager.getInstance().removeListener(nextListener);
        if (previewPlayer != null) {
            previewPlayer.stop();
            previewPlayer.release();
            // Clearing the field makes isPlaying false, so regaining focus after a resume starts
            // playback again.
            previewPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("SP_ST SpSpeakUiActivity", "Listen started with unit ID: " + getUnit().metadata.unitId);

        sentenceView.setText("");
        progressBar.setMax(1);
        progressBar.setProgress(0);
        // A new player is built on every resume, since onPause released the previous one.
        previewPlayer = createPlayer();

        String path = getUnit().metadata.thumbnailPath;
        if (null != path){
            Uri imgUri = null;
            // A path containing "Metadata" is rewritten to the unit's folder, with its last
            // segment replaced. With unit id 42, "a/Metadata/thumb.png" becomes
            // "a/42/snapshot.jpg". The result is used only when that file exists and the path has
            // a slash after its first character.
            if (path.contains("Metadata")) {
                path = path.replace("Metadata", String.valueOf(getUnit().metadata.unitId));
                int index = path.lastIndexOf("/");

                if (index > 0) {
                    path = path.substring(0, index);
                    path = path + "/" + "snapshot.jpg";
                    File fullThumb = new File(path);
                    if (fullThumb.exists()) {
                        imgUri = Uri.fromFile(fullThumb);
                        previewPlayer.setBackground(imgUri);
                    }
                }
            } else {
                // Other paths are used as they are, with no check that the file exists.
                imgUri = Uri.fromFile(new File(getUnit().metadata.thumbnailPath));
                previewPlayer.setBackground(imgUri);
            }
        }

        // Pronounciation units hide the Next button, so for them the flow moves on through the
        // finish task when playback ends.
        if (getUnit().metadata.unitType.equals("Pronounciation")) {
            findViewById(ViewIds.next).setVisibility(View.INVISIBLE);
        }

        FlowManager flowManager = FlowManager.getInstance();
        // Logs an analytics event when the flow enters a stage with action "next"; flow start is
        // ignored.
        nextListener = new FlowListener() {
            @Override
            public void onFlowStarted(String flowId, String exerciseId, String exerciseType) {

            }

            @Override
            public void onStageEntered(String flowId, String action) {
                if (action != null && action.equals("next")) {
                    TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.NavigationClickNextFromListen, SpUnitPreviewUiActivity.this.analyticsKey, null);
                }
            }
        };
        flowManager.addListener(nextListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Start playback once the window has focus
        if (hasFocus && !isPlaying()) {
            // Playback starts on focus rather than in onResume, and only when nothing is playing,
            // so regaining focus mid-playback does not restart it.
            startPreview();
        }
    }

}
