/*
 * Builds and shows dialogs on behalf of an Activity that also implements DialogPresenter; every
 * owner argument is cast to Activity, so passing any other presenter throws ClassCastException.
 * The alert helpers forward to showDialogWithListener, which forwards to showDialogFull; that
 * method configures an ActionDialog, shows it, registers it with owner.showDialog and reports the
 * user's choice through a DialogResultListener code. Progress dialogs take a separate path through
 * ProgressDialogs. The icon in the alert and progress helpers comes from the launching intent's
 * KEY_PROGRESS_WINK_NORMAL_ID extra, defaulting to 0.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager.BadTokenException;

import app.telemetry.Logger;
import app.ui.dialog2.ProgressDialogs;
import app.ui.dialog.ActionDialog;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.media.player.DialogPresenter;

public class DialogHelper {

    /**
     * Only these two exact values make showDialogFull dismiss by itself; a nearby value such as
     * 2000 falls into the yes/no branch instead.
     */
    private static final int DEFAULT_DISPLAY_TIME = 1500;
    private static final int DEFAULT_LONG_DISPLAY_TIME = 3200;

    /**
     * Codes passed to onResult: ALERT_OK from the single-button dialog, ALERT_YES from the
     * positive button or an automatic dismissal, ALERT_NO from the negative button or when the
     * dialog could not be shown.
     */
    public interface DialogResultListener {
        
        static final int ALERT_OK = 0;
        static final int ALERT_YES = 1;
        static final int ALERT_NO = 2;
        
        void onResult(int buttonId);
    }

    /**
     * Registers the dialog with the owner but does not call show on it; showProgress does both.
     */
    public static ProgressDialog createProgressDialog(DialogPresenter owner, CharSequence title,
            CharSequence message) {
        Activity parent = (Activity) owner;
        ProgressDialog dialog = ProgressDialogs.create(parent.getIntent().getIntExtra("KEY_PROGRESS_WINK_NORMAL_ID",0),parent, title, message);

        owner.showDialog(dialog);
        return dialog;
    }

    public static void showDialog(DialogPresenter owner, int imageResource, CharSequence title,
            CharSequence message, int displayTime) {

        showDialogWithListener(owner, imageResource, title, message, displayTime, null);
    }

    public static void showDialogWithListener(DialogPresenter owner, int imageResource, CharSequence title,
            CharSequence message, int displayTime, DialogResultListener listener) {

        Activity parent = (Activity) owner;

        showDialogFull(owner, imageResource, title, message, displayTime, listener, null, null);
    }

    /**
     * displayTime: -1 shows a single OK button, 1500 or 3200 dismiss the dialog automatically
     * after that many milliseconds, any other value shows yes/no buttons.
     */
    public static void showDialogFull(final DialogPresenter owner, int imageResource, CharSequence title,
            CharSequence message, final int displayTime, final DialogResultListener listener,
            CharSequence textYes, CharSequence textNo) {

        // Null button labels fall back to the yes/no string resources; they are only used in the
        // two-button branch.
        CharSequence yesText = textYes;
        CharSequence noText = textNo;

        if (yesText == null) {
            yesText = ((Activity)owner).getText(StringResources.yes);
        }
        if (noText == null) {
            noText = ((Activity)owner).getText(StringResources.no);
        }
        try {
            final ActionDialog dialog = ActionDialog.getInstance((Activity) owner);
            dialog.setCancelable(false); // Make the dialog not close on outside click.
            dialog.setIconResource(imageResource);

            dialog.setDialogTitle(title);


            dialog.setMessage(message);

            if (displayTime != -1) {
                if (displayTime == DEFAULT_DISPLAY_TIME || displayTime == DEFAULT_LONG_DISPLAY_TIME) { // Make the dialog automatically disappear and run the listener

                    // The timer starts on the dialog's first focus, so the display time counts
                    // from when it is actually on screen rather than from this call.
                    dialog.setFocusListener(new ActionDialog.OnFirstFocusListener() {

                        public void onFirstFocus() {
                            final Runnable runnable = new Runnable() {

                                public void run() {
                                    dialog.dismiss(); // remove the dialog
                                    if (listener != null) {
                                        listener.onResult(DialogResultListener.ALERT_YES);
                                    }
                                }
                            };

                            // A handler on the main looper keeps dismiss and the listener on the
                            // UI thread.
                            final Handler handler = new Handler(((Activity) owner).getMainLooper());
                            handler.postDelayed(runnable, displayTime);
                            // Tapping anywhere on the dialog removes the pending timer and runs it
                            // at once, so the timer does not fire again after a tap.
                            dialog.getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {
                                    handler.removeCallbacks(runnable);
                                    runnable.run();
                                }
                            });

                        }
                    });
                } else {
                    dialog.setPositiveText(yesText);
                    dialog.setPositiveButton(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            // Listener first, then dismiss; the same order is used for the no and
                            // OK buttons.
                            if (listener != null) {
                                listener.onResult(DialogResultListener.ALERT_YES);
                            }
                            dialog.dismiss();
                        }
                    });

                    dialog.setNegativeText(noText);
                    dialog.setNegativeButton(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onResult(DialogResultListener.ALERT_NO);
                            }
                            dialog.dismiss();
                        }
                    });

                }
            } else {
                dialog.setPositiveText(((Activity)owner).getText(StringResources.ok));
                dialog.setPositiveButton(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onResult(DialogResultListener.ALERT_OK);
                        }
                        dialog.dismiss();
                    }
                });

            }

            dialog.show();
            owner.showDialog(dialog);

        } catch (BadTokenException ex) {
            Logger.warning("SP_ST PpupCrtr",
                    "Caught a BadTokenException. Probably because the screen has died. Discarding.");

            if (listener != null) {
                listener.onResult(DialogResultListener.ALERT_NO);
            }
        }

    }

    public static void showAlert(DialogPresenter parent, CharSequence title, CharSequence message, int displayTime) {
        showDialog(parent, ((Activity) parent).getIntent().getIntExtra("KEY_PROGRESS_WINK_NORMAL_ID",0), title, message, displayTime);
    }

    public static void showAlertWithListener(DialogPresenter parent, CharSequence title, CharSequence message,
            int displayTime, DialogResultListener listener) {
        showDialogWithListener(parent, ((Activity) parent).getIntent().getIntExtra("KEY_PROGRESS_WINK_NORMAL_ID",0),
                title, message, displayTime, listener);
    }

    /**
     * Shows the progress dialog in addition to registering it with the owner.
     */
    public static void showProgress(DialogPresenter parent, CharSequence title, CharSequence message) {
        createProgressDialog(parent, title, message).show();
    }

}
