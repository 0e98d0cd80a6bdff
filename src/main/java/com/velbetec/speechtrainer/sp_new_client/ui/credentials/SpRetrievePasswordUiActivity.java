/*
 * Forgot-password screen, built on BeforeLoggedInActivity, to which it supplies the screen name,
 * layout, log tag and request code. onCreate binds the email field and reset button, and a watcher
 * keeps the button enabled only for a non-empty, valid email. onCreate also reads the dashboard
 * extra that backToLogin passes on, and onResume may prefill the field from a stored value. A
 * reset click runs CredentialRequests.forgotCredentials in an AsyncTask with a progress dialog.
 * Success shows a dialog that ends the screen with RESULT_OK. Failures are split into unknown
 * email and server error, and both outcomes go to analytics.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper;
import com.velbetec.speechtrainer.StringResources;

public class SpRetrievePasswordUiActivity extends BeforeLoggedInActivity {

    /**
     * Taken once from SpUiActivityBase.nextRequestCode when the class is initialised, and returned
     * by getRequestCode.
     */
    public static final int SCREEN_ID = SpUiActivityBase.nextRequestCode();
    private EditText emailInput;
    private Button resetButton;
    /**
     * Copied from the senderIsDashboard extra in onCreate and passed on by backToLogin.
     */
    private boolean showBack;

    /**
     * Enables the button only for non-empty text that DeviceInfo.isValidEmail accepts; runs after
     * every edit and on each resume.
     */
    private void updateResetButtonState() {
        boolean enabled = !TextUtils.isEmpty(emailInput.getText()) && DeviceInfo.isValidEmail(emailInput.getText().toString());
        resetButton.setEnabled(enabled);
    }

    @Override
    protected String getScreenName() {
        return "Forgot Password";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.retrieve_password;
    }

    @Override
    protected String getLogTag() {
        return SpRetrievePasswordUiActivity.class.getName();
    }


    /**
     * Public with a View parameter so it can be a layout onClick handler; CLEAR_TOP returns to an
     * existing login screen in the task, and the back-button state goes with it.
     */
    public void backToLogin(View view){
        Intent intent = new Intent(this, SpLoginUiActivity.class);
        intent.putExtra(ExtraKeys.senderIsDashboard, showBack);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected int getRequestCode() {
        return SCREEN_ID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailInput = (EditText) findViewById(ViewIds.reset_email_input);
        resetButton = (Button)findViewById(ViewIds.btn_reset);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateResetButtonState();

            }
        };

        emailInput.addTextChangedListener(watcher);

        Intent intent = getIntent();
        if (intent != null) {
            showBack = intent.getBooleanExtra(ExtraKeys.senderIsDashboard, false);
        } else {
            showBack = false;
        }
    }

    /**
     * The email is read once at click time and passed as params[0]; the request itself runs off
     * the UI thread.
     */
    public void onResetPasswordClicked(View v) {

        AsyncTask<String, Void, Exception> task = new AsyncTask<String, Void, Exception>() {
            ProgressDialog progressDialog;

            @Override
            protected Exception doInBackground(String... params) {

                // Exceptions are returned instead of thrown so onPostExecute, which runs on the UI
                // thread, can choose the dialog; null means success.
                try {
                    CredentialRequests.forgotCredentials(params[0]);
                } catch (Exception e) {
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception e) {
                // The progress dialog created in onPreExecute is dismissed before any result
                // dialog appears.
                progressDialog.dismiss();
                if (e == null) {
                    // The success message formats the field's text as it is now; acknowledging the
                    // dialog sets RESULT_OK and finishes the screen.
                    DialogHelper.showAlertWithListener(SpRetrievePasswordUiActivity.this,
                            getText(StringResources.cred_recovery),
                            getString(StringResources.cred_recovery_success, emailInput.getText()),
                            Dialog.BUTTON_POSITIVE, new DialogHelper.DialogResultListener() {
                                @Override
                                public void onResult(int result) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            });

                    TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.UserProfileResetPassword, ParamKey.ValidEmailTrue.toString(), null);
                } else {
                    String message;
                    String title;
                    // An LmsException is reported as an unknown email and any other exception as a
                    // server error; both messages include the support address.
                    if (e instanceof LmsException) {
                        title = getString(StringResources.reset_fail_title_unknwon_email);
                        message = getString(StringResources.no_user_found_for_email, getString(StringResources.support_email));
                    } else {
                        title = getString(StringResources.reset_fail_title_server_error);
                        message = getString(StringResources.reset_fail_message_server_error, getString(StringResources.support_email));
                    }

                    TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.UserProfileResetPassword, ParamKey.ValidEmailFalse.toString(), null);

                    DialogHelper.showAlert(SpRetrievePasswordUiActivity.this, title, message, Dialog.BUTTON_POSITIVE);
                }
            }

            @Override
            protected void onPreExecute() {
                // Shown before the background work starts and kept in the task's field so
                // onPostExecute can dismiss it.
                progressDialog = DialogHelper.createProgressDialog(SpRetrievePasswordUiActivity.this, getString(StringResources.please_wait), "");
                progressDialog.show();
            }
        };

        task.execute(emailInput.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume a valid stored email fills the field only when it is empty, then the button
        // state is recomputed.
        String email = TrainerApplication.getUnitsService().getLastName();
        if (email != null && DeviceInfo.isValidEmail(email) && TextUtils.isEmpty(emailInput.getText())){
            emailInput.setText(email);
        }
        // Also runs when nothing is prefilled, so the button matches whatever text the field
        // already holds.
        updateResetButtonState();
    }
}
