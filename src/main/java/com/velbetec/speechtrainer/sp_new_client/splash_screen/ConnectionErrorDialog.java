/*
 * Builds and shows a two-button action dialog with a stored title and message, and is meant to run
 * on the UI thread; SplashScreenActivity posts it through runOnUiThread. The talk-to-us button
 * goes to TalkToUsClickListener, which sends an error report carrying the stored exception and
 * finishes the activity. The OK button goes to DismissClickListener.
 */
package com.velbetec.speechtrainer.sp_new_client.splash_screen;

import app.ui.dialog.ActionDialog;

import com.velbetec.speechtrainer.StringResources;

class ConnectionErrorDialog implements Runnable
{
    /**
     * These fields are package-visible because TalkToUsClickListener reads activity and exception
     * straight from this object.
     */
    final SplashScreenActivity activity;
    final String title;
    final String message;
    final Exception exception;

    ConnectionErrorDialog(SplashScreenActivity activity, final String title, final String message, final Exception exception)
    {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.exception = exception;
    }

    @Override
    public void run()
    {
        final ActionDialog dialog = ActionDialog.getInstance(this.activity);
        dialog.setDialogTitle(this.title);
        dialog.setMessage(this.message);
        dialog.setPositiveText(activity.getString(StringResources.talk_to_us));
        dialog.setPositiveButton(new TalkToUsClickListener(this));
        dialog.setNegativeText(activity.getString(StringResources.ok));
        dialog.setNegativeButton(new DismissClickListener(this));
        dialog.show();
    }
}
