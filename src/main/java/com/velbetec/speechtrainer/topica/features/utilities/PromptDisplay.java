/*
 * Plays the microphone-open sound effect through a SoundPlayer, but only while the configuration
 * has sound effects enabled; the setting is read on every call.
 */
package com.velbetec.speechtrainer.topica.features.utilities;

import android.content.Context;

import com.velbetec.speechtrainer.topica.R;
import com.velbetec.speechtrainer.topica.app.TopicaConfig;

public final class PromptDisplay {
    private final TopicaConfig config;
    private final SoundPlayer player;

    public PromptDisplay(Context context, TopicaConfig config) {
        this.config = config;
        this.player = new SoundPlayer(context, config);
    }

    public final void playMicOpenSound() {
        if(!config.isSoundFxEnabled()) return;
        player.playResource(R.raw.mic_open);
    }
}
