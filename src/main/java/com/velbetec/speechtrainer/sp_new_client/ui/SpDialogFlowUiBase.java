/*
 * Base for exercise screens that run a spoken dialog step by step. Before recording it checks the
 * recognizer channel connection. If the quick check fails, it shows a "connecting" progress dialog
 * and requests the channel again with a longer wait; if that also fails, it shows an error dialog
 * and blocks the caller until the dialog is dismissed. When recognition fails, it reveals retry
 * and skip buttons and blocks the caller until one is tapped, then returns that choice. The
 * blocking methods post UI work with runOnUiThread and then wait on a monitor, so they must be
 * called off the UI thread: the UI thread has to stay free to deliver the clicks that wake them.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.analytics.event.EventName;
import app.telemetry.Logger;
import app.ui.dialog.ActionDialog;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.dialog.StepListener;
import com.velbetec.speechtrainer.mrcp.FailedResult;
import com.velbetec.speechtrainer.mrcp.SuccessResult;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;
import com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.UnitFlowConfig;
import com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.UnitMenuDefaults;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper;

public abstract class SpDialogFlowUiBase extends SpExerciseActivityBase implements StepListener {

    /**
     * Stays null until set from extras or first read; both the getter and the setter fall back to
     * UnitMenuDefaults.flowConfig.
     */
    private UnitFlowConfig unitFlowConfig;
    /**
     * Created and dismissed only inside runnables posted to the UI thread; it is null whenever no
     * progress dialog is shown.
     */
    private ProgressDialog progressDialog;
    /**
     * Looked up in resolveStepResult on the UI thread on each failed recognition, together with
     * skipButton.
     */
    private ImageView retryButton = null;
    private ImageView skipButton = null;

    /**
     * Does a short wait (50) first. Only on failure does it show a progress dialog, release the
     * channel and ask for it again with a much longer wait (15000), then take the dialog down. The
     * returned state is the result of the last wait, so a channel that connects only on the second
     * attempt still yields Connected.
     */
    private RecognizerChannelProvider.ConnectionState checkConnection() {
        // Let's give it a short time before showing a dialog with a 'Connecting' message
        RecognizerChannelProvider.ConnectionState connectionState = RecognizerChannelProvider.getChannel().awaitConnection(50);
        if (connectionState != RecognizerChannelProvider.ConnectionState.Connected) {

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        progressDialog = DialogHelper.createProgressDialog(
                                SpDialogFlowUiBase.this,
                                getText(StringResources.error_connecting_title),
                                getText(StringResources.error_connection_error_try_to_reconnect));
                        progressDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        // BadTokenException means the activity's window can no longer host a
                        // dialog; it is logged so the connection attempt still goes ahead.
                        Logger.logException(getLogTag(), e);
                    }
                }
            });

            RecognizerChannelProvider.releaseChannel();
            connectionState = RecognizerChannelProvider.getChannel().awaitConnection(15000);
            // The show and dismiss runnables are queued on the UI thread in that order, so the
            // dismissal never runs before the dialog is created.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Needed because creating the dialog may have thrown, leaving
                        // progressDialog unset.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (WindowManager.BadTokenException e) {
                        Logger.logException(getLogTag(), e);
                    }
                }
            });

        }

        return connectionState;
    }

    /**
     * Returns the pair {title string id, message string id} for a failed connection state.
     * Connected is rejected because callers use this only after a failed check. States without
     * their own case get the same texts as Disconnected.
     */
    private int[] getErrorMessageIds(RecognizerChannelProvider.ConnectionState connectionState) {
        int errorMessageIds[] = new int[2];
        switch (connectionState) {
            case Connected:
                throw new RuntimeException("This is not possible! There is no error message for Connected state!!");

            case NetworkError:
                errorMessageIds[0] = StringResources.error_unable_to_connect_cause_network_error_title;
                errorMessageIds[1] = StringResources.error_unable_to_connect_cause_network_error_text;
                break;

            case Disconnected:
                errorMessageIds[0] = StringResources.error_oops_title;
                errorMessageIds[1] = StringResources.error_unable_to_connect;
                break;

            case NoSessionKeyError:
                errorMessageIds[0] = StringResources.error_oops_title;
                errorMessageIds[1] = StringResources.no_license_for_speaking_no_session;
                break;

            case NoLicenseError:
                errorMessageIds[0] = StringResources.error_oops_title;
                errorMessageIds[1] = StringResources.no_license_for_speaking_text;
                break;

            default:
                errorMessageIds[0] = StringResources.error_oops_title;
                errorMessageIds[1] = StringResources.error_unable_to_connect;
                break;

        }

        return errorMessageIds;
    }

    /**
     * Both cancelling the dialog and tapping OK dismiss it and call notifyAll on the activity's
     * monitor, which is what wakes the thread blocked in waitForErrorDialog.
     */
    private void showConnectionErrorDialog(RecognizerChannelProvider.ConnectionState connectionState) {
        int ids[] = getErrorMessageIds(connectionState);

        String title = getString(ids[0]);
        String error = getString(ids[1]);

        final ActionDialog dialog = ActionDialog.getInstance(this);
        dialog.setDialogTitle(title);
        dialog.setMessage(error);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface i) {
                dialog.dismiss();
                synchronized (SpDialogFlowUiBase.this) {
                    SpDialogFlowUiBase.this.notifyAll();
                }
            }
        });

        dialog.setPositiveText(getString(StringResources.ok));
        dialog.setPositiveButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                synchronized (SpDialogFlowUiBase.this) {
                    SpDialogFlowUiBase.this.notifyAll();
                }
            }
        });

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Logger.logException(getLogTag(), e);
        }
    }

    /**
     * The monitor is taken before posting, and the posted runnable synchronizes on the same
     * monitor. The dialog can therefore only be shown after wait() has released the monitor, so
     * the notifyAll from a dismissal cannot arrive before this thread is waiting.
     */
    private void waitForErrorDialog(final RecognizerChannelProvider.ConnectionState connectionState) {
        synchronized (this) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (SpDialogFlowUiBase.this) {
                        showConnectionErrorDialog(connectionState);
                    }
                }
            });

            try {
                this.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Written by the retry and skip click listeners while they hold the lock, and read by
     * resolveStepResult once the wait ends.
     */
    private StepResult failureAction;

    @Override
    public StepResult resolveStepResult(FailedResult failedResult) {
        final Object lock = new Object();
        final boolean[] chosen = new boolean[1];

        runOnUiThread(new Runnable() {
            public void run() {
        retryButton = findViewById(ViewIds.dialog_retry);
        skipButton = findViewById(ViewIds.dialog_skip);
        retryButton.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.VISIBLE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.debug(getLogTag(), "onFailedRecognition: onClick(RETRY)");
                synchronized (lock) {
                    failureAction = StepResult.RETRY;
                    chosen[0] = true;
                    lock.notifyAll();
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(getLogTag(), "onFailedRecognition: onClick(SKIPPED)");
                synchronized (lock) {
                    failureAction = StepResult.SKIPPED;
                    chosen[0] = true;
                    lock.notifyAll();
                }
            }
        });
            }
        });

        // The unit id goes to analytics as a string, and no value is sent for a failed
        // recognition.
        String unitId = String.valueOf(getUnit().metadata.unitId);
        TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.SpeakingActionFailedToRecognize, unitId, null);

        synchronized (lock) {
            try {
                while (!chosen[0]) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                Logger.logException(getLogTag(), e);
            }
        }

        return failureAction;
    }

    @Override
    protected void handleExtras(Bundle extras) {
        super.handleExtras(extras);
        // The extra's key is the fully qualified UnitFlowConfig class name; a missing extra yields
        // null, which the setter replaces with the defaults.
        UnitFlowConfig state = (UnitFlowConfig) extras.get("com.velbetec.speechtrainer.sp_new_client.ui.unit_menu.UnitFlowConfig");
        setUnitFlowConfig(state);
    }

    @Override
    public void showRecognition(SuccessResult recognitionResult) {
        String unitId = String.valueOf(getUnit().metadata.unitId);
        // The cast to long drops any fractional part of the score before it is tracked.
        long score = (long) recognitionResult.getScore();
        TrainerApplication.getAnalyticsTracker().trackLearnEvent(EventName.SpeakingActionRecognized, unitId, score);
    }

    protected UnitFlowConfig getUnitFlowConfig() {
        if (unitFlowConfig == null) {
            unitFlowConfig = UnitMenuDefaults.flowConfig;
        }

        return unitFlowConfig;
    }

    protected void setUnitFlowConfig(UnitFlowConfig config) {
        unitFlowConfig = config == null ? UnitMenuDefaults.flowConfig : config;
    }

    @Override
    public boolean isReadyForRecording() {
        RecognizerChannelProvider.ConnectionState connectionState = checkConnection();
        if (connectionState == RecognizerChannelProvider.ConnectionState.Connected) {
            return true;
        }

        waitForErrorDialog(connectionState);
        return false;
    }
}
