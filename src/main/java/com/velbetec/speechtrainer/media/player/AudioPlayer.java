/*
 * Plays one audio source through a single MediaPlayer while the given view shows a still image.
 * play keeps the screen on, sets the fallback image, resets the player and arms one-shot prepared
 * and completion listeners before starting asynchronous preparation. Playback starts only from the
 * prepared callback. The completion listener puts the screen-on flag back to its earlier value.
 * The player is created once with the object and cannot be used after release.
 */
package com.velbetec.speechtrainer.media.player;

import com.velbetec.speechtrainer.R;

import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.dialog.MediaSource;

import java.io.IOException;

public class AudioPlayer implements PlaybackController {
    protected static final String logTag = null;
    private final View view;
    private final MediaPlayer player;

    public AudioPlayer(View view) {
        this.view = view;
        player = new MediaPlayer();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * The 2500 ms lead is fixed here: for a 10000 ms clip onAboutToEnd runs 7500 ms after
     * preparation, and for a 1800 ms clip it runs at once.
     */
    public void play(MediaSource source, final Runnable onComplete, final Runnable onAboutToEnd, final MediaPlayer.OnPreparedListener onPreparedListener) {
        final boolean wasKeepScreenOn = view.getKeepScreenOn();
        view.setKeepScreenOn(true);
        setBackground(source.fallbackUri);
        // reset returns a previously used player to the idle state, which setDataSource requires.
        player.reset();
        if (onComplete != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    view.setKeepScreenOn(wasKeepScreenOn);
                    player.setOnCompletionListener(null);
                    onComplete.run();
                }
            });
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Each listener detaches itself after firing once.
                player.setOnPreparedListener(null);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (onAboutToEnd != null) {
                    int offset = Math.max(mp.getDuration() - 2500, 0);
                    new Handler().postDelayed(onAboutToEnd, offset);
                }
                Logger.debug(AudioPlayer.logTag, "Starting audio...");
                player.start();
            }
        });
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(view.getContext(), source.audioUri);
            player.prepareAsync();
        } catch (IOException ex) {
            Logger.error(logTag, "Failed to prepare for playing audio file: " + source.audioUri);
            if (onComplete != null) {
                view.setKeepScreenOn(wasKeepScreenOn);
                new Handler().postDelayed(onComplete, 50);
            }
            ex.printStackTrace();
        }
    }

    /**
     * A null URI and a file that cannot be decoded both end on the placeholder resource.
     */
    public void setBackground(Uri background) {
        view.setBackgroundColor(-16777216);
        Drawable backgroundImage = null;
        if (background != null) {
            backgroundImage = Drawable.createFromPath(background.getPath());
        }
        if (backgroundImage != null) {
            view.setBackgroundDrawable(backgroundImage);
        } else {
            view.setBackgroundResource(R.drawable.unit_missing_image);
        }
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
    }
}
