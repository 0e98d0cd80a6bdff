package app.ui.dialog2;

import android.app.Activity;

public abstract class UiThreadCall {
    private Object result = null;
    protected abstract Object compute(Activity context);

    /** Runs compute on the UI thread and blocks the calling thread until it has finished. */
    public Object runOnUiAndWait(final Activity context){
        final Object lock = new Object();
        synchronized (lock) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    result = compute(context);
                    synchronized (lock) { lock.notifyAll();}
                }
            });
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
