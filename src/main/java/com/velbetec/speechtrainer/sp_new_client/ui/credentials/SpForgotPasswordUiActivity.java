/*
 * Requests a credential-reset email for an address the user types in. A text watcher and onResume
 * keep the reset button enabled only for non-empty text that passes the email check, and onResume
 * first fills an empty field from the last stored name when that name is a valid email. A click
 * sends the field's text to a background task that returns any exception instead of throwing it.
 * The UI thread then shows either a success dialog that closes the screen with RESULT_OK, or an
 * error alert that leaves it open.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import com.velbetec.speechtrainer.R;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.analytics.event.EventName;
import app.analytics.event.ParamKey;
import app.purchase.CredentialRequests;
import app.purchase.LmsException;
import app.util.ext.DeviceInfo;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper;

public class SpForgotPasswordUiActivity extends BeforeLoggedInActivity {
    /**
     * Assigned once for this class from the base counter at class initialization and returned by
     * getRequestCode.
     */
    public static final int screenId = SpUiActivityBase.nextRequestCode();
    private EditText emailInput;
    private Button resetButton;

    @Override
    protected String getScreenName() {
        return "Forgot Password";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forgot_password;
    }

    @Override
    protected String getLogTag() {
        return SpForgotPasswordUiActivity.class.getName();
    }

    @Override
    protected int getRequestCode() {
        return screenId;
    }

    /**
     * The text is not trimmed before the check, so surrounding spaces reach the email check as
     * typed.
     */
    private void updateResetButton() {
        resetButton.setEnabled(!TextUtils.isEmpty(emailInput.getText())
                && DeviceInfo.isValidEmail(emailInput.getText().toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emailInput = (EditText) findViewById(ViewIds.reset_email_input);
        resetButton = (Button) findViewById(ViewIds.btn_reset);

        TextWatcher emailTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged reacts, so each insertion or deletion revalidates the
                // button exactly once.
                updateResetButton();
            }
        };

        emailInput.addTextChangedListener(emailTextWatcher);
    }

    public void onResetPasswordClicked(View view) {
        // The email is read on the UI thread when execute is called and arrives in the background
        // as emails[0].
        new AsyncTask<String, Void, Exception>() {
            ProgressDialog progressDialog;

            @Override
            protected Exception doInBackground(String... emails) {
                try {
                    CredentialRequests.forgotCredentials(emails[0]);
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception exception) {
                progressDialog.dismiss();

                if (exception == null) {
                    // Some email was sent to inform user about his
                    // credentials
                    DialogHelper.showAlertWithListener(SpForgotPasswordUiActivity.this,
                            getText(StringResources.cred_recovery),
                            getString(StringResources.cred_recovery_success,
                                    emailInput.getText()),
                            DialogInterface.BUTTON_POSITIVE, new DialogHelper.DialogResultListener() {

                                @Override
                                public void onResult(int button) {
                                    // RESULT_OK is set and the screen finished only when the user
                                    // answers the success dialog, not as soon as the request
                                    // succeeds.
                                    setResult(RESULT_OK);
                                    SpForgotPasswordUiActivity.this.finish();
                                }
                            });
                    TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.UserProfileResetPassword, ParamKey.ValidEmailTrue.toString(), null);
                } else {
                    // Something happen or we are not in
                    // the list of registered user on
                    // LMS server
                    String errorTitle, message;

                    // An LmsException selects the unknown-email texts and any other exception the
                    // server-error texts; both messages include the support address, and both
                    // cases count a reset attempt with ValidEmailFalse.
                    if (exception instanceof LmsException) {
                        errorTitle = getString(StringResources.reset_fail_title_unknwon_email);
                        message = getString(StringResources.no_user_found_for_email, getString(StringResources.support_email));
                    } else {
                        errorTitle = getString(StringResources.reset_fail_title_server_error);
                        message = getString(StringResources.reset_fail_message_server_error,
                                getString(StringResources.support_email));
                    }
                    TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.UserProfileResetPassword, ParamKey.ValidEmailFalse.toString(), null);
                    DialogHelper.showAlert(SpForgotPasswordUiActivity.this, errorTitle, message,
                            DialogInterface.BUTTON_POSITIVE);
                }
            }

            @Override
            protected void onPreExecute() {
                progressDialog = DialogHelper.createProgressDialog(
                        SpForgotPasswordUiActivity.this, getString(StringResources.please_wait), "");
                progressDialog.show();
            }
        }.execute(emailInput.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();

        String lastUsername = TrainerApplication.getUnitsService().getLastName();
        // Only a stored name that is a valid email is prefilled, and only into an empty field. A
        // null or other name leaves the field as it is.
        if (lastUsername != null && DeviceInfo.isValidEmail(lastUsername)
                && TextUtils.isEmpty(emailInput.getText())) {
            emailInput.setText(lastUsername);
        }
        // Runs even when nothing was prefilled, so the button matches whatever the field holds
        // when the screen comes back.
        updateResetButton();
    }
}
