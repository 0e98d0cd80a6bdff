/*
 * Forwards the player's about-to-end signal to the task's VideoEndListener, logging it first.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import app.telemetry.Logger;

class VideoAboutToEndRunnable implements Runnable {
    final DialogPlaybackTask task;

    VideoAboutToEndRunnable(DialogPlaybackTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Logger.debug("SP_ST SpUnitMenuUiActivity", "Video about to end");
        task.videoEndListener.onVideoAboutToEnd();
    }
}
