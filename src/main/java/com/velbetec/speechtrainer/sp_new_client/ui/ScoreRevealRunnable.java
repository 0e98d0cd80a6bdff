/*
 * Runs on the main thread to begin the score reveal. It shows the recognition result row and the
 * base score image, and resets the star counters stored on the activity. After 500 ms it hands off
 * to a StarAnimationStepRunnable, which shows the stars and finally completes the notifier.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.os.Handler;
import android.os.Looper;

import com.velbetec.speechtrainer.dialog.UiNotifier;

class ScoreRevealRunnable implements Runnable {
    final SpDialogScriptUiActivity activity;
    final int score;
    final UiNotifier notifier;

    final Handler handler;

    final Runnable starRunnable;

    ScoreRevealRunnable(final SpDialogScriptUiActivity activity, int userOptionIndex, UiNotifier notifier) {
        this.activity = activity;
        // Stored as the number of stars to reveal: StarAnimationStepRunnable compares the
        // activity's starStep against it.
        this.score = userOptionIndex;
        this.notifier = notifier;

        handler = new Handler(Looper.getMainLooper());

        starRunnable = new StarAnimationStepRunnable(this);
    }

    @Override
    public void run() {
        activity.adapter.setRecResultVisible(true);

        activity.adapter.setScoreVisibility(new Integer[]{0}, true);

        activity.adapter.notifyDataSetChanged();
        activity.scriptListView.invalidateViews();

        activity.adapter.setRecResultVisible(true);
        activity.adapter.setScoreVisibility(new Integer[]{0}, true);

        // Both counters live on the activity, so every new reveal restarts the star sequence from
        // zero.
        activity.starStep = 0;
        activity.starElapsedMs = 0;

        handler.postDelayed(starRunnable, 500);
    }
}
