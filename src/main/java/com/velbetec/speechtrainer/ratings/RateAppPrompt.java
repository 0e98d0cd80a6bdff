/*
 * Wraps a five-star rating dialog shown over a fragment activity. The constructor builds the
 * dialog once, showIfNeeded displays that same instance, and the handle methods receive the button
 * results. A positive result is logged and, if an analytics tracker was set through setProvider,
 * tracked. A full five-star rating then opens the app's store page.
 */
package com.velbetec.speechtrainer.ratings;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.analytics.AnalyticsTracker;
import app.analytics.event.EventName;
import app.telemetry.Logger;

import app.listener.StatusListener;

import com.stepstone.apprating.AppRatingDialog;

import kotlin.jvm.functions.Function0;

import java.util.Arrays;

/**
 * Controls the app rating dialog prompt.
 *
 * activity: The activity used as context to display the prompt.
 * shouldShow: Tells whether the prompt should be displayed; when unset or returning null the
 *   prompt is displayed.
 * rateDialog: The dialog used for rating.
 * provider: The analytics provider used to track events.
 */
public final class RateAppPrompt<T extends FragmentActivity & StatusListener> {
    private final String TAG;
    private final T activity;
    private Function0<Boolean> shouldShow;
    private  AppRatingDialog rateDialog;
  private   AnalyticsTracker provider;

    /**
     * The dialog starts at five stars with comment input off, and it cannot be dismissed with back
     * or a tap outside, so the user has to press Submit or Later.
     */
    private  AppRatingDialog buildDialog(T activity) {
        AppRatingDialog.Builder builder = new AppRatingDialog.Builder();
        builder.setPositiveButtonText("Submit");
        builder.setNegativeButtonText("Later");
        builder.setNumberOfStars(5);
        builder.setDefaultRating(5);
        builder.setCommentInputEnabled(false);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setTitle("Do you love this app?");
        builder.setDescription("Please rate us!");

        return builder.create(activity);
    }

    public final void handleNegative() {
        Logger.debug(TAG, "onNegativeButtonClicked");
    }

    public final void handleNeutral() {
        Logger.debug(TAG, "onNeutralButtonClicked");
    }

    public final void handlePositive(int numStars) {
        // Arrays.copyOf only wraps the star count in a one-element array for the %d placeholder,
        // so 4 logs "rate 4".
        Logger.debug(TAG, String.format("onPositiveButtonClicked with rate %d", Arrays.copyOf(new Object[]{numStars}, 1)));
        // Tracking is skipped when setProvider was never called or was given null.
        AnalyticsTracker tracker = provider;
        if (tracker != null) {
            tracker.trackRateApp(EventName.UserRateApp, (long)numStars);
        }

        // Only a full five-star rating sends the user to the store page; lower ratings are tracked
        // but lead nowhere else.
        if (numStars == 5) {
            String appPackageName = activity.getPackageName();
            activity.startActivity(
                    new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName))
            );
        }

    }

    public final void setProvider(AnalyticsTracker provider) {
        this.provider = provider;
    }

    public final void showIfNeeded() {
        Function0<Boolean> shouldShow = this.shouldShow;
        Boolean result;
        boolean show;
        // The supplier runs once per call, so a supplier that returns false hides the dialog this
        // time, while one that returns true shows it again on each call.
        if (shouldShow != null && (result = shouldShow.invoke()) != null) {
            show = result;
        } else {
            show = true;
        }
        if (show) {
            rateDialog.show();
        }
    }

    public RateAppPrompt(T activity) {
        this.TAG = RateAppPrompt.class.getSimpleName();
        this.activity = activity;
        this.rateDialog = this.buildDialog(activity);

    }
}
