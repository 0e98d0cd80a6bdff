/*
 * Forwards the end of playback to the task's VideoEndListener, after a debug log.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import app.telemetry.Logger;

class VideoEndedRunnable implements Runnable {
    final DialogPlaybackTask task;

    VideoEndedRunnable(DialogPlaybackTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Logger.debug("SP_ST SpUnitMenuUiActivity", "Video ended");
        task.videoEndListener.onVideoEnded();
    }
}
