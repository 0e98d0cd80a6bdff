/*
 * Hosts a rate-the-app prompt for one pass: onCreate sets the layout, builds a RateAppPrompt bound
 * to this activity, hands it the analytics tracker and asks it to show when needed. Each
 * StatusListener callback then forwards its outcome to the prompt and closes the activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.analytics.AnalyticsTracker;
import app.listener.StatusListener;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ratings.RateAppPrompt;

public final class RateUsActivity extends FragmentActivity implements StatusListener {
    private RateAppPrompt<RateUsActivity> presenter;

    @Override
    public void onFailure(int errorCode, String comment) {
        // A failure first logs the user out of the units service, then passes the error code on to
        // the prompt's positive handler.
        TrainerApplication.getUnitsService().logout();
        this.presenter.handlePositive(errorCode);
        this.finish();
    }

    @Override
    public void onSuccess() {
        this.presenter.handleNeutral();
        this.finish();
    }

    @Override
    public void onCancel() {
        this.presenter.handleNegative();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.rate_us_layout);
        this.presenter = new RateAppPrompt<>(this);

        AnalyticsTracker tracker = TrainerApplication.getAnalyticsTracker();
        this.presenter.setProvider(tracker);

        this.presenter.showIfNeeded();
    }
}
