/*
 * Plays one sound at a time from a file, a raw resource or the config's last voice recording. Each
 * play creates a new MediaPlayer in the shared field, attaches the shared completion listener so a
 * finished non-looping player frees itself, and starts it. release frees the current player and
 * clears the field.
 */
package com.velbetec.speechtrainer.topica.features.utilities;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import com.velbetec.speechtrainer.topica.app.TopicaConfig;

import java.io.File;

public final class SoundPlayer {

    private final Context context;
    private final TopicaConfig config;
    private MediaPlayer mediaPlayer;

    public SoundPlayer(Context context, TopicaConfig config) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(config, "config");
        this.context = context;
        this.config = config;
    }

    private final void startPlayback() {
        // MediaPlayer.create returns null when it fails, so both steps are skipped then.
        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            player.setOnCompletionListener(PlaybackCompletionListener.INSTANCE);
        }

        player = this.mediaPlayer;
        if (player != null) {
            player.start();
        }
    }

    public final void playFile(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        this.mediaPlayer = MediaPlayer.create(this.context, Uri.fromFile(file));
        this.startPlayback();
    }

    public final void playResource(int resId) {
        this.mediaPlayer = MediaPlayer.create(this.context, resId);
        this.startPlayback();
    }

    public final void playLastRecording() {
        // A null file from the config throws in playFile's parameter check.
        this.playFile(this.config.getLastVoiceRecordFile());
    }

    public final void release() {
        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            player.release();
        }

        // Cleared so later calls see no player.
        this.mediaPlayer = null;
    }
}
