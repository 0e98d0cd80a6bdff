/*
 * Once the player is prepared, shows the device sentence and shows the subtitle background unless
 * the unit is VocabHsp. It then hands the task's subtitles and the unit ID to SubtitleScheduler,
 * which writes them into the server sentence view. A PlaybackActiveState built on this listener
 * lets the scheduler tell when playback has stopped or a newer dialog has started.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import app.util.ext.ViewExtensions;

import com.velbetec.speechtrainer.media.player.SubtitleScheduler;
import com.velbetec.speechtrainer.unitmodel.metadata.ContentScheme;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final DialogPlaybackTask task;

    VideoPreparedListener(DialogPlaybackTask task) {
        this.task = task;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        task.activity.serverSentence.setVisibility(View.VISIBLE);
        boolean showSubtitles = task.activity.getUnit().metadata.contentScheme != ContentScheme.VocabHsp;

        ViewExtensions.setVisible(task.activity.subtitlesBackground, showSubtitles);

        // The no-argument Handler binds to the looper of the thread that calls onPrepared.
        Handler h = new Handler();
        long id = task.activity.getUnit().metadata.unitId;

        SubtitleScheduler.scheduleProgressAndSubtitles(h, id,

                task.subtitles,
                task.activity.serverSentence,
                null,
                1,
                new PlaybackActiveState(this));
    }
}
