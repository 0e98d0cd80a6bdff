/*
 * Handles the talk-to-us button of a ConnectionErrorDialog: it sends an error report with that
 * dialog's exception and then finishes the dialog's activity.
 */
package com.velbetec.speechtrainer.sp_new_client.splash_screen;

import android.view.View;

class TalkToUsClickListener implements View.OnClickListener {
    final ConnectionErrorDialog dialog;

    TalkToUsClickListener(ConnectionErrorDialog anotherDialog)
    {
        dialog = anotherDialog;
    }

    @Override
    public void onClick(View v)
    {
        this.dialog.activity.sendErrorReport(this.dialog.exception);
        this.dialog.activity.finish();
    }
}
