/*
 * Drives a progress bar and subtitle text for one playback run by posting delayed runnables to the
 * given handler. The bar advances one step per elapsed second. Each subtitle is posted at its
 * offset, except a first subtitle starting under one second, which is shown at once. Every posted
 * runnable checks ActiveState when it runs, because nothing here removes the posts.
 */
package com.velbetec.speechtrainer.media.player;

import android.os.Handler;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.strings.LocalizedStrings;
import com.velbetec.speechtrainer.unit.Subtitle;

public class SubtitleScheduler {

    /**
     * Unscaled size read from the first text view seen and kept for the process, so repeated
     * scaling never compounds.
     */
    private static float baseTextSize;

    public interface ActiveState {
        boolean isActive();
    }

    public static void scheduleProgressAndSubtitles(final Handler handler, final long languageId, final Subtitle[] subtitles, final TextView textView, final ProgressBar progressBar,
                                                    final int resumeSeconds, final ActiveState activeState) {
        if (progressBar != null) {
            // resumeSeconds is used as milliseconds: 4500 gives maxSeconds 5, steps 1 to 4 at 1000
            // to 4000 ms, and the final step at 4490 ms.
            final int maxSeconds = (int) Math.ceil(resumeSeconds / 1000f);
            progressBar.setMax(maxSeconds);
            progressBar.setProgress(0);
            for (int i = 1; i < maxSeconds; i++) {
                final int secondValue = i;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activeState.isActive()) {
                            progressBar.setProgress(secondValue);
                        }
                    }
                }, i * 1000);
            }
            handler.postDelayed(new Runnable() { // To make sure we reach max
                @Override
                public void run() {
                    if (activeState.isActive()) {
                        progressBar.setProgress(maxSeconds);
                    }
                }
            }, resumeSeconds - 10);
        }
        if (textView != null) {
            final LocalizedStrings strings = LocalizedStrings.forCurrentLanguage();
            // Without strings, no subtitles are scheduled at all, though the progress posts above
            // stay queued.
            if (strings == null) {
                return;
            }
            int i = 0;
            for (final Subtitle subtitle : subtitles) {
                i++;
                // Only this immediate path scales the font; later subtitles keep whatever size the
                // view has when they appear.
                if (i == 1 && subtitle.offsetMilliseconds < 1000) {
                    final String text = strings.getString(languageId, subtitle.stringId);
                    Logger.debug("SP_ST Subtitles", "Subtitles in resume: " + text);
                    textView.setText(text);
                    if(baseTextSize==0.0f) {
                        baseTextSize = textView.getTextSize();
                    }
                    // getTextSize returns pixels, so the size is set back in pixel units.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SubtitleFontScaler.scaleFontSize(text,baseTextSize));
                    textView.invalidate();
                }
                else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activeState.isActive()) {
                                // Strings are looked up again when the runnable fires rather than
                                // captured at scheduling.
                                final LocalizedStrings strings = LocalizedStrings.forCurrentLanguage();
                                if (strings == null) {
                                    return;
                                }
                                String text = strings.getString(languageId, subtitle.stringId);
                                Logger.debug("SP_ST Subtitles", "Subtitles in handler: " + text);
                                textView.setText(text);
                                textView.invalidate();
                            }
                        }
                    }, subtitle.offsetMilliseconds);
                }
            }
        }
    }

}
