/*
 * Background worker contract that reports liveness and signals completion through a listener.
 */
package com.velbetec.speechtrainer.audio;

public interface Worker {
    boolean isAlive();

    interface WorkerListener {
        public void onFinished();
    }
}
