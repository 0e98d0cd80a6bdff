/*
 * Shared stateless listener that frees a media player once its playback completes, leaving a
 * looping player untouched.
 */
package com.velbetec.speechtrainer.topica.features.utilities;

import android.media.MediaPlayer;

import kotlin.jvm.internal.Intrinsics;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public static final PlaybackCompletionListener INSTANCE = new PlaybackCompletionListener();

    @Override
    public final void onCompletion(MediaPlayer mp) {
        Intrinsics.checkNotNullExpressionValue(mp, "mp");
        if (!mp.isLooping()) {
            mp.release();
        }

    }
}
