/*
 * Runs on the UI thread to start one dialog playback step. If the activity is no longer resumed it
 * stops early. Otherwise it clears the previous sentence, score and retry/skip views, sets the
 * progress bar, and passes the media to the activity's playback controller. Along with the media
 * it passes end, about-to-end and prepared callbacks, each holding a reference back to this task
 * and reading its listener, subtitles and counter later.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.view.View;

import com.velbetec.speechtrainer.dialog.MediaSource;
import com.velbetec.speechtrainer.dialog.UiNotifier;
import com.velbetec.speechtrainer.dialog.VideoEndListener;
import com.velbetec.speechtrainer.unit.Subtitle;

class DialogPlaybackTask implements Runnable {
    final SpUnitDialogUiActivity activity;
    final int total;
    final int progress;
    final VideoEndListener videoEndListener;
    final MediaSource media;
    final Subtitle[] subtitles;
    /**
     * Value of the activity's dialogCounter when this playback was requested; PlaybackActiveState
     * compares against it to tell whether a newer playback has replaced this one.
     */
    final int counter;
    final UiNotifier notifier;

    DialogPlaybackTask(SpUnitDialogUiActivity activity, int total, int progress, VideoEndListener videoEndListener, MediaSource media, Subtitle[] subtitles, int counter, UiNotifier notifier) {
        this.activity = activity;
        this.total = total;
        this.progress = progress;
        this.videoEndListener = videoEndListener;
        this.media = media;
        this.subtitles = subtitles;
        this.counter = counter;
        this.notifier = notifier;
    }

    @Override
    public void run() {
        // The finally block signals the notifier in every case, including the early return when
        // paused and any exception, so whoever waits on it is always released.
        try {
            if (!activity.isActivityResumed())
                return;
            activity.resetDialogViews();
            // Max is total minus one because progress is a zero-based sentence index: with 5
            // sentences, index 4 fills the bar.
            activity.progressBar.setMax(total-1);
            activity.progressBar.setProgress(progress);

            activity.hideSentenceScore();

            activity.notRecognizedView.setImageResource(0);
            activity.notRecognizedView.setVisibility(View.INVISIBLE);
            activity.retryView.setVisibility(View.INVISIBLE);
            activity.skipView.setVisibility(View.INVISIBLE);

            VideoEndedRunnable videoEndedRunnable= new VideoEndedRunnable(this);
            VideoAboutToEndRunnable videoAboutToEndRunnable= new VideoAboutToEndRunnable(this);

            activity.videoController.play(media,
                    videoEndedRunnable,
                    videoAboutToEndRunnable,
                    new VideoPreparedListener(this));
        } finally {
            notifier.onUiOperationDone();
        }

    }
}
