/*
 * Tells the subtitle scheduler whether to continue: only while a controller exists and is playing,
 * and no later playSentences call has raised the activity's dialogCounter past this task's
 * counter.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.media.player.SubtitleScheduler;

class PlaybackActiveState implements SubtitleScheduler.ActiveState {
    final VideoPreparedListener listener;

    PlaybackActiveState(VideoPreparedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isActive() {
        return (listener.task.activity.videoController != null
                && listener.task.activity.videoController.isPlaying()
                && listener.task.activity.dialogCounter == listener.task.counter);
    }
}
