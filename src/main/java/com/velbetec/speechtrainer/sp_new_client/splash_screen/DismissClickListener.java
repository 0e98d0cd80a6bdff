package com.velbetec.speechtrainer.sp_new_client.splash_screen;

import android.view.View;

/**
 * Closes the splash activity without a report, as the no-connectivity dialog's OK does.
 */
class DismissClickListener implements View.OnClickListener {
    final ConnectionErrorDialog dialog;

    DismissClickListener(ConnectionErrorDialog anotherDialog)
    {
        dialog = anotherDialog;
    }

    @Override
    public void onClick(View v)
    {
        this.dialog.activity.finish();
    }
}
