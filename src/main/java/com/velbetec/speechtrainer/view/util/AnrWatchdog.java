package com.velbetec.speechtrainer.view.util;

import android.app.Activity;
import android.view.View;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.util.AppUtils;

import app.log.tags.AppLogKt;
import app.log.tags.LogTagNames;
import app.ui.dialog.ActionDialog;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A watchdog that launches a timed task which shows an ANR dialog to the user
 * after a fixed timeout.
 */
public final class AnrWatchdog {

    /**
     * The application.
     */
    private final TrainerApplication application;

    /**
     * This is the timeout after which an ANR will occur in seconds.
     */
    private final long timeoutSec = 15;

    /**
     * Lazily instantiated timer.
     */
    private Lazy<Timer> timer = LazyKt.lazy(TimerInitializer.INSTANCE);

    /**
     * Have we fired an ANR already?
     */
    private boolean anrFired;

    /**
     * Build the ANR watchdog.
     *
     * @param application The application.
     */
    public AnrWatchdog(TrainerApplication application) {
        super();

        Intrinsics.checkNotNullParameter(application, "app");

        this.application = application;
    }

    /**
     * Get the lazily built timer.
     *
     * @return The timer.
     */
    private Timer getTimer() {
        return timer.getValue();
    }

    /**
     * Cancel the timer.
     */
    public void cancelTimer() {
        // A java.util.Timer cannot be reused once cancelled, so a later scheduleAnr gets a new one.
        // Every pending AnrTask is dropped.
        AppLogKt.debugTagged(LogTagNames.LAUNCH_SCREEN_TAG, "Timer is cancelled");

        getTimer().cancel();
        timer = LazyKt.lazy(TimerInitializer.INSTANCE);
    }


    /**
     * Has the ANR timer fired?
     *
     * @return If ANR has occurred.
     */
    public boolean isAnrFired() {
        return anrFired;
    }

    /**
     * Schedule a timed event to fire according to the ANR duration.
     *
     * @param activity Activity to send an ANR event for.
     */
    public void scheduleAnr(Activity activity) {
        // All tasks share one lazily built Timer, so each call adds another pending dialog rather
        // than replacing one.
        Intrinsics.checkNotNullParameter(activity, "activity");

        AppLogKt.debugTagged(LogTagNames.LAUNCH_SCREEN_TAG, "Scheduling ANR timer in "  + timeoutSec + " sec");

        // 15 s * 1000 = 15000 ms delay.
        getTimer().schedule(new AnrTask(activity), timeoutSec * 1000);
    }

    /**
     * The timed task used to show the ANR alert dialog.
     */
    private final class AnrTask extends TimerTask {

        /**
         * The activity this timer task is bound to.
         */
        private final Activity activity;

        /**
         * Build the timer task.
         *
         * @param activity The activity this timer should send an ANR event for.
         */
        public AnrTask(Activity activity) {
            super();

            Intrinsics.checkNotNullParameter(activity, "activity");

            this.activity = activity;
        }

        /**
         * Get the activity this timer should be showing a dialog for.
         *
         * @return The activity.
         */
        public Activity getActivity() {
            return activity;
        }

        /**
         * Shows an action dialog offering to report or to reset.
         */
        @Override
        public void run() {
            // Runs on the Timer's background thread, not the UI thread.
            AppLogKt.debugTagged(LogTagNames.LAUNCH_SCREEN_TAG, "ANR timer has been fired");

            // Set before the dialog is posted, so isAnrFired reports true even before the dialog
            // appears.
            anrFired = true;

            // Dialog and view work must happen on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActionDialog dialog = ActionDialog.getInstance(getActivity());

                    dialog.setDialogTitle(application.getString(StringResources.splashScreenANR));
                    dialog.setPositiveText(application.getString(StringResources.talk_to_us));
                    dialog.setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActionDialog.getInstance(getActivity()).dismiss();

                            AppUtils.sendEmail("Splash ANR", null, getActivity());
                        }
                    });

                    dialog.setNegativeText(application.getString(StringResources.reset));
                    dialog.setNegativeButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActionDialog.getInstance(getActivity()).dismiss();

                            application.resetApp(true);
                        }
                    });

                    dialog.show();
                }
            });
        }
    }

}
