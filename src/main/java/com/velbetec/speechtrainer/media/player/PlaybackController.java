/*
 * Common playback contract for the audio and video players: play with completion, near-end and
 * prepared callbacks, set a background, pause, stop, release.
 */
package com.velbetec.speechtrainer.media.player;

import android.media.MediaPlayer;
import android.net.Uri;

import com.velbetec.speechtrainer.dialog.MediaSource;

public interface PlaybackController {
    public void release();

    public boolean isPlaying();

    public void play(MediaSource source, Runnable onComplete, Runnable onAboutToEnd, MediaPlayer.OnPreparedListener onPreparedListener);

    public void setBackground(Uri background);

    public void pause();

    public void stop();
}
