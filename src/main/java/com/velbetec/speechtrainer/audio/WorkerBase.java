/*
 * Runs a subclass's processNext over and over on one dedicated thread. start sets alive and
 * looping and then starts the thread, which calls onThreadStart, loops while isLooping holds, and
 * in a finally block calls onThreadEnd, clears alive and notifies the listener. stop clears
 * looping and joins, so it blocks until the current processNext returns and the end hooks have
 * run. Both flags are volatile because the caller's thread writes them and the worker thread reads
 * them.
 */
package com.velbetec.speechtrainer.audio;

import app.telemetry.Logger;
import com.velbetec.speechtrainer.TrainerApplication;

public abstract class WorkerBase implements Worker {
    private static final String TAG = "SP_ST WorkerBase";

    private final WorkerThread workerThread;
    private Worker.WorkerListener listener;
    private volatile boolean             alive   = false;
    private volatile boolean             looping = false;

    protected WorkerBase() {
        // getName runs here before any subclass constructor, so an override must not rely on
        // subclass fields.
        Logger.debug(TAG, "Creating " + getName());
        workerThread = new WorkerThread();
    }

    protected abstract String getName( );

    private void notifyFinished( ) {
        Worker.WorkerListener listener = this.listener;
        if (listener != null) {
            listener.onFinished();
        }
        System.gc();
    }

    protected abstract void onThreadEnd( );

    @Override
    public final boolean isAlive( ) {
        return alive;
    }

    protected abstract void onThreadStart( );

    public void setListener(final Worker.WorkerListener listener) {
        this.listener = listener;
    }

    protected void stopLooping( ) {
        looping = false;
    }

    protected boolean isLooping( ) {
        return looping;
    }

    public void start( ) {
        Logger.debug(TAG, "Starting " + getName());
        alive = true;
        looping = true;
        // A Thread can be started only once, so a second call to start throws.
        workerThread.start();
    }

    public void stop( ) {
        Logger.debug(TAG, "Stopping " + getName());

        looping = false;
        try {
            // Joining from the worker thread itself would block for good; before start, join
            // returns at once.
            workerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "Stopped " + getName());

    }

    protected abstract void processNext( );

    private class WorkerThread extends Thread {
        @Override
        public void run( ) {
            super.run();
            try {
                if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
                    Logger.debug(TAG, "Starting worker thread: " + WorkerBase.this.getName());
                }
                onThreadStart();
                while (isLooping()) {
                    processNext();
                }
            } finally {
                try {
                    if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
                        Logger.debug(TAG, "Worker thread ended: " + WorkerBase.this.getName());
                    }
                    onThreadEnd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Report finished only after onThreadEnd has run
                alive = false;
                notifyFinished();
            }
        }
    }
}
