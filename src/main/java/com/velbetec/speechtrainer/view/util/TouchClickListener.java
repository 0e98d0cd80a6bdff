package com.velbetec.speechtrainer.view.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import app.util.ext.Predicate;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A touch-capable click listener.
 */
public final class TouchClickListener implements View.OnTouchListener {

    /**
     * The filter for what views are to be watched.
     */
    private final Predicate<View> filter;

    /**
     * The number of pointers that triggers the especial click listener.
     */
    private final int targetPointerCount;

    /**
     * Indicate the current maximum pointerCount seen (or -1 if no pointer is down).
     */
    private int maxPointers;

    /**
     * The especial click listener.
     */
    private final OnClickListener specialClickListener;

    /**
     * The all-others click listener.
     */
    private final OnClickListener allOthersClickListener;

    /**
     * Prevent 3rd parties from instantiating.
     *
     * @param filter       The view filter to apply on the touch events.
     * @param pointerCount The number of pointers to account for.
     */
    private TouchClickListener(Predicate<View> filter, int pointerCount,
                               OnClickListener especialClickListener, OnClickListener allOthersClickListener) {
        this.filter = filter;
        this.targetPointerCount = pointerCount;

        this.specialClickListener = especialClickListener;
        this.allOthersClickListener = allOthersClickListener;

        // -1 means no gesture is in progress.
        this.maxPointers = -1;
    }

    /**
     * Is this an action-up event?
     *
     * @param event The motion event being tested to represent the act of lifting
     *              the last finger from the screen.
     * @return If this is a lifted-out event.
     */
    private boolean isActionUp(MotionEvent event) {
        return (event.getActionMasked() == MotionEvent.ACTION_UP);
    }

    /**
     * Get the correct listener to use according to the pointer count.
     *
     * @param pointerCount The pointer count at pointer up.
     * @return The click listener or null when the given count fits neither.
     */
    private OnClickListener getListenerFor(int pointerCount) {
        // With targetPointerCount 2: a max of 2 picks the special listener, 0 or 1 the others
        // listener, and 3 or -1 gives null.
        return
            pointerCount == targetPointerCount ?
                this.specialClickListener :
                (0 <= pointerCount && pointerCount < targetPointerCount ?
                    allOthersClickListener : null
                );
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v != null) {
            // Runs for every event, including filtered ones. The binder clears the view's click
            // listener, so this runs no regular handler unless one is set again.
            v.performClick();
        }
        if (
            event == null ||
                v == null ||
                (filter != null && !filter.test(v))
            )
        {
            return false;
        }

        // At ACTION_UP only one pointer remains, so the peak count must be tracked across the
        // whole gesture.
        int count = event.getPointerCount();

        if (count > maxPointers) {
            maxPointers = count;
        }

        if (isActionUp(event)) {
            OnClickListener listener = getListenerFor(maxPointers);

            if (listener != null) {
                listener.onClick(v);
            }

            // Reset so the next gesture starts from scratch.
            maxPointers = -1;

            // The event is consumed only when a listener actually ran.
            return (listener != null);
        }

        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture also ends here, so start the next one from scratch.
            maxPointers = -1;
        }

        return false;
    }

    /**
     * Binds a touch event handler to a view and disables regular click events.
     */
    public static final class TouchBinder {

        /**
         * Prevent auto-instantiation.
         */
        private TouchBinder() {
            super();
        }

        /**
         * Build the binder.
         * @param marker Unused marker parameter.
         */
        public TouchBinder(DefaultConstructorMarker marker) {
            // Public entry used to build the static binder below.
            this();
        }

        /**
         * Binds a touch listener to a view.
         *
         * @param v                            The view to bind.
         * @param filter                       The filter to use.
         * @param pointerCount                 The pointer count/touch count to react to.
         * @param especialClickListener        Handler/listener for the special pointer count event.
         * @param allOthersClicksListener      Handler/listener for the all-others pointerCount events.
         */
        public void bindListeners(
            final View v,
            final Predicate<View> filter,
            final int pointerCount,
            final OnClickListener especialClickListener,
            final OnClickListener allOthersClicksListener
        ) {
            Intrinsics.checkNotNullParameter(v, "v");
            Intrinsics.checkNotNullParameter(especialClickListener, "especialClickListener");
            Intrinsics.checkNotNullParameter(allOthersClicksListener, "allOthersClicksListener");

            // Removes the regular click handler so taps are routed only through the touch
            // listener. A null filter lets every view through.
            v.setOnClickListener(null);
            v.setOnTouchListener(
                new TouchClickListener(
                    filter,
                    pointerCount,
                    especialClickListener,
                    allOthersClicksListener
                )
            );
        }
    }

    /**
     * The static binder used by 3rd parties to bind the listener.
     */
    public static final TouchBinder binder = new TouchBinder(null);
}
