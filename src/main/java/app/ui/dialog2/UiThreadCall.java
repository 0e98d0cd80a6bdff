/*
 * Lets a background thread run a computation on an activity's UI thread and get its result back,
 * with a lock and a done flag for the handoff.
 */
package app.ui.dialog2;

import android.app.Activity;

public abstract class UiThreadCall {
    private Object result = null;
    protected abstract Object compute(Activity context);

    /** Runs compute on the UI thread and blocks the calling thread until it has finished. */
    public Object runOnUiAndWait(final Activity context){
        final Object lock = new Object();
        final boolean[] done = {false};
        // The lock is held until wait() releases it, and the posted task takes the same lock to
        // set done. Its notifyAll therefore cannot come before the wait begins, and the loop also
        // guards against spurious wakeups.
        synchronized (lock) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    result = compute(context);
                    synchronized (lock) { done[0] = true; lock.notifyAll();}
                }
            });
            try {
                while (!done[0]) lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
