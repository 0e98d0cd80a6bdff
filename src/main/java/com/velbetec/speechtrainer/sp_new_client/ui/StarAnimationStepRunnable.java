/*
 * Advances the star reveal one step on each run, reposting itself on the handler of its
 * ScoreRevealRunnable and sharing the step and elapsed-time counters stored on the activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import app.telemetry.Logger;

class StarAnimationStepRunnable implements Runnable {

    final ScoreRevealRunnable reveal;

    StarAnimationStepRunnable(final ScoreRevealRunnable outer) {
        reveal = outer;
    }

    @Override
    public void run() {
        reveal.activity.starStep++;

        int ifcounter = 0;
        // Shows star images 1 to 3, one per 300 ms, up to the smaller of score and 3. With score
        // 2, images 1 and 2 appear and elapsed reaches 600.
        if ((reveal.activity.starStep <= reveal.score) && (reveal.activity.starStep <= 3)) {
            if (reveal.activity.starStep == 1) {
                ifcounter = 1;
            } else if (reveal.activity.starStep == 2) {
                ifcounter = 2;
            } else if (reveal.activity.starStep == 3) {
                ifcounter = 3;
            } else {
                return;
            }

            Logger.error("SP_ST SpDialogScriptUiActivity", "mAnimationCompletionThread: transition_ic_stars_" + ifcounter);
            reveal.activity.adapter.setScoreVisibility(new Integer[] {ifcounter}, true);

            reveal.activity.starElapsedMs += 300;

            reveal.handler.postDelayed(reveal.starRunnable, 300);
        } else {
            // Pads the display to 2000 ms in all. At 600 elapsed it reposts after 1400 ms and sets
            // elapsed to 2000, so the next run falls through to hiding.
            if (reveal.activity.starElapsedMs < 2000) {
                // Keep the score shown until 2000 ms have passed in total
                Logger.error("SP_ST SpDialogScriptUiActivity", "mAnimationCompletionThread: will keep the score for msec: " + (2000 - reveal.activity.starElapsedMs));
                reveal.handler.postDelayed(reveal.starRunnable, 2000 - reveal.activity.starElapsedMs);

                reveal.activity.starElapsedMs = 2000;

                return;
            }
            // Hides images 0 to 3 and the result row, then completes the notifier so the flow
            // continues.
            reveal.activity.adapter.setScoreVisibility(new Integer[] {3,2,1,0}, false);
            reveal.activity.adapter.setRecResultVisible(false);

            reveal.notifier.onUiOperationDone();
            reveal.handler.removeCallbacks(reveal.starRunnable);
        }
    }
}
