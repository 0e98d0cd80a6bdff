/*
 * Holds one process-wide SoundPool and loads the two quiz sound assets into it once.
 */
package com.velbetec.speechtrainer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class SoundEffects {

    private static final SoundEffects INSTANCE = new SoundEffects();

    private final SoundPool soundPool;
    private boolean soundsLoaded = false;


    /**
     * At most one stream plays at a time, on the music stream.
     */
    private SoundEffects() {
        this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    }

    public static SoundEffects getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized together with the soundsLoaded flag, so repeated or concurrent calls load the
     * assets only once. If an asset fails to open, the flag stays false and the next call starts
     * again from the first asset.
     */
    synchronized void loadSounds(final Context appContext) throws IOException {
        if (!soundsLoaded) {
            AssetManager assets = appContext.getAssets();
            AssetFileDescriptor afd;

            afd = assets.openFd("quiz_failure_sound.wav");
            soundPool.load(afd, 1);
            afd.close();
            afd = assets.openFd("quiz_success_sound.wav");
            soundPool.load(afd, 1);
            afd.close();

            soundsLoaded = true;
        }
    }
}
