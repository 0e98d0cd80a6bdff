/*
 * Plays video in a VideoView and manages the view's background around playback. play arms a
 * one-shot completion listener and a prepared listener, then sets the URI, which starts
 * preparation. onVideoPrepared adjusts layout on old Zii models, runs the caller's prepared
 * listener, schedules onAboutToEnd, starts the video and clears the background. The prepared and
 * stopRequested flags let stop arrive before preparation ends: the request is kept and carried out
 * right after the prepared callback.
 */
package com.velbetec.speechtrainer.media.player;

import com.velbetec.speechtrainer.R;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.dialog.MediaSource;

public class VideoPlayer implements PlaybackController {
    private final VideoView videoView;
    /**
     * Filled only on models whose name starts with Zii, where it is put back after completion.
     */
    private Drawable savedBackground;
    private boolean prepared;
    /**
     * Set by stop while preparation is still running, and read in the prepared callback.
     */
    private boolean stopRequested;

    public VideoPlayer(VideoView videoView) {
        this.savedBackground = null;
        this.prepared = false;
        this.stopRequested = false;
        this.videoView = videoView;
    }

    /**
     * Clears colour, drawable and resource so no background image stays on the view once playback
     * has begun.
     */
    private void resetBackground() {
        videoView.setBackgroundColor(0); // Transparent
        videoView.setBackgroundDrawable(null);
        videoView.setBackgroundResource(0);
    }

    private void onVideoPrepared(final Runnable onAboutToEnd, final MediaPlayer.OnPreparedListener onPreparedListener, MediaPlayer mp) {
        videoView.setOnPreparedListener(null);
        // Only on Zii models below API level 8: the view gets fresh layout params at its current
        // measured size, centred when the parent is a RelativeLayout. Other parent types are left
        // unchanged.
        if (needsZiiWorkaround()) {
            Logger.info("SP_VideoPlayer", "Zii device detected. Trying to fix video view.");
            ViewGroup.MarginLayoutParams layoutParams = null;
            if (videoView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                layoutParams = new RelativeLayout.LayoutParams(videoView.getWidth(), videoView.getHeight());
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
            } else if (videoView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                layoutParams = new LinearLayout.LayoutParams(videoView.getWidth(), videoView.getHeight());
            }
            if (layoutParams != null) {
                videoView.setLayoutParams(layoutParams);
                videoView.requestLayout();
            }
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        if (onAboutToEnd != null) {
            // The lead time comes from the network monitor. With a 30000 ms video and a 2500 ms lead,
            // onAboutToEnd fires at 27500 ms; videos shorter than the lead fire at once.
            int offset = Math.max(mp.getDuration() - TrainerApplication.getNetworkMonitor().getSipTimeout(), 0);
            if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
                Logger.debug("SP_VideoPlayer", "Video duration is " + mp.getDuration() + "ms. Will call 'onAboutToEnd' in " + offset + "ms...");
            }
            new Handler().postDelayed(onAboutToEnd, offset);
        }
        // The background is cleared only after start, so the image stays visible during
        // preparation.
        videoView.requestFocus();
        videoView.start();
        resetBackground();
        Logger.debug("SP_VideoPlayer", "View size W%d H%d while video is W%d H%d", videoView.getWidth(), videoView.getHeight(), mp.getVideoWidth(), mp.getVideoHeight());
    }

    private boolean needsZiiWorkaround() {
        return Build.MODEL.startsWith("Zii") && Build.VERSION.SDK_INT < 8;
    }

    private boolean isZiiDevice() {
        return Build.MODEL.startsWith("Zii");
    }

    public void release() {
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void play(MediaSource source, final Runnable onComplete, final Runnable onAboutToEnd, final MediaPlayer.OnPreparedListener onPreparedListener) {
        Logger.debug("SP_VideoPlayer", "Will play video '%s'", source.videoUri);
        final boolean wasKeepScreenOn = videoView.getKeepScreenOn();
        videoView.setKeepScreenOn(true);
        // On other models savedBackground stays null, so the restore below does nothing.
        if (isZiiDevice()) {
            savedBackground = videoView.getBackground();
        }
        if (savedBackground != null) {
            videoView.setBackgroundDrawable(savedBackground);
        }
        if (onComplete != null) {
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    videoView.setKeepScreenOn(wasKeepScreenOn);
                    videoView.setOnCompletionListener(null);
                    onComplete.run();
                    // After the caller's callback, a Zii view whose background was cleared gets
                    // the saved one back and playback is stopped.
                    if (isZiiDevice() && savedBackground != null && videoView.getBackground() == null) {
                        videoView.setBackgroundDrawable(savedBackground);
                        videoView.stopPlayback();
                    }
                }
            });
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // prepared is set before starting, and a stop requested during preparation is
                // honoured right after start.
                prepared = true;
                onVideoPrepared(onAboutToEnd, onPreparedListener, mp);
                if (stopRequested) {
                    videoView.stopPlayback();
                }
            }
        });
        // Flags are reset before setVideoURI so a stop from the previous source does not carry
        // over.
        prepared = false;
        stopRequested = false;
        videoView.setVideoURI(source.videoUri);
    }

    public void setBackground(Uri background) {
        // Unlike AudioPlayer, a null URI clears the background instead of showing the placeholder.
        if (background == null) {
            videoView.setBackgroundDrawable(null);
            return;
        }
        Drawable backgroundImage = Drawable.createFromPath(background.getPath());
        if (backgroundImage != null) {
            videoView.setBackgroundDrawable(backgroundImage);
        } else {
            videoView.setBackgroundResource(R.drawable.unit_missing_image);
        }
    }

    public void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * Before preparation finishes, stopping is only recorded; the prepared callback then stops
     * playback.
     */
    public void stop() {
        if (prepared) {
            videoView.stopPlayback();
        } else {
            stopRequested = true;
        }
    }
}
