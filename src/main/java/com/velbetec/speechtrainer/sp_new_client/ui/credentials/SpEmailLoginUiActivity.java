/*
 * Signs a user in with an email address and password, or registers that address when the current
 * session account has an empty locale value. Two text watchers revalidate the fields on each edit
 * and keep the login button enabled only while the username passes the email check and the
 * password is non-empty. A button press hands the trimmed fields to a background task, which calls
 * the training session and turns any failure into a dialog title and message. Back on the UI
 * thread the task either shows that alert, or stores the alias and the email account type and
 * finishes the screen, restarting the app first when the status is 0 or 1. Debug credentials are
 * prefilled when the feature toggle is on.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import com.velbetec.speechtrainer.R;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.analytics.event.EventName;
import app.analytics.event.ParamKey;
import app.purchase.CredentialRequests;
import app.purchase.LmsException;
import app.telemetry.Logger;
import app.util.ext.DeviceInfo;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.config.DebugCredentials;
import com.velbetec.speechtrainer.config.FeatureToggle;
import com.velbetec.speechtrainer.license2.SyncApi;
import com.velbetec.speechtrainer.login.AccountType;
import com.velbetec.speechtrainer.login.LoginManager;
import com.velbetec.speechtrainer.sp_new_client.splash_screen.SplashScreenActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper;

import java.io.IOException;

import org.xml.sax.SAXException;

public abstract class SpEmailLoginUiActivity extends BeforeLoggedInActivity {
    /**
     * Taken from the base class's counter once, when the class is initialized, so every instance
     * of a subclass reports the same request code through getRequestCode.
     */
    public static final int screenId = SpUiActivityBase.nextRequestCode();

    protected EditText usernameInput;
    protected EditText passwordInput;
    protected TextView usernameError;
    protected TextView passwordError;
    protected Button loginButton;

    /**
     * Both flags start false, so the login button stays disabled until each field has been
     * validated at least once; each update method refreshes only its own flag and reuses the
     * other's last value.
     */
    private boolean hasPassword = false;
    private boolean hasValidUsername = false;

    private LoginManager loginManager;

    @Override
    protected String getScreenName() {
        return "Login Email";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.email_login;
    }

    @Override
    protected String getLogTag() {
        // Uses the runtime class name, so each concrete subclass logs under its own name rather
        // than this abstract one.
        return getClass().getName();
    }

    @Override
    protected int getRequestCode() {
        return screenId;
    }

    /**
     * Runs only when the feature toggle is on; the explicit update calls bring both error labels
     * and the login button in step with the new text.
     */
    private void prefillCredentials() {
        usernameInput.setText(getString(DebugCredentials.getDebugUserEmail()));
        passwordInput.setText(getString(DebugCredentials.getDebugUserPassword()));

        updateUsernameState();
        updatePasswordState();
    }

    private void saveLoginType(AccountType accountType) {
        LoginManager.setAccountType(accountType);
    }

    private void updateUsernameState() {
        // A null or empty field counts as invalid without calling the email check; otherwise the
        // text is trimmed first, so surrounding spaces never reach the check.
        hasValidUsername = !TextUtils.isEmpty(usernameInput.getText())
                && DeviceInfo.isValidEmail(usernameInput.getText().toString().trim());

        if (hasValidUsername) {
            usernameError.setVisibility(View.INVISIBLE);
        } else {
            usernameError.setVisibility(View.VISIBLE);
        }

        loginButton.setEnabled(hasPassword && hasValidUsername);
    }

    private void updatePasswordState() {
        // The button needs only a non-empty password, while the error label stays visible until
        // the field holds at least eight characters; a five-character password, for example,
        // enables login and still shows the error.
        hasPassword = !TextUtils.isEmpty(passwordInput.getText());

        if (passwordInput != null && passwordInput.length() >= 8) {
            passwordError.setVisibility(View.INVISIBLE);
        } else {
            passwordError.setVisibility(View.VISIBLE);
        }

        loginButton.setEnabled(hasPassword && hasValidUsername);
    }

    protected void attemptLogin() {

        // Both fields are trimmed before sending, and the same trimmed username is later stored as
        // the user alias.
        final String username = usernameInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();

        new AsyncTask<Void, Void, Integer>() {
            // Here we create the account on the LMS server and return
            // the status.
            // 0     - Fine - the account was created
            // 1     - Fine - the account already exists, just logged into it
            // any other status - no restart, the screen is just closed
            // null  - Error - display common error message

            String errorTitle = getString(StringResources.sign_in_failed_title);
            // These fields carry state across threads: doInBackground fills resultCode, message
            // and errorTitle, and onPostExecute reads message and errorTitle on the UI thread once
            // the background work is done.
            ProgressDialog progressDialog;
            String message;
            CredentialRequests.CredentialResponse credentialResponse;
            int resultCode;

            @Override
            protected Integer doInBackground(Void... unused) {
                try {
                    SyncApi session = TrainerApplication.getTrainingSession();

                    // A null or empty locale on the session account falls through to createRecord;
                    // any other value takes the fetchRecord path, whose result code is returned as
                    // is.
                    if(!TextUtils.isEmpty(session.getAccount().getLocale()))
                    {
                        // login as existiong user
                        Logger.debug("SP_ST_SpEmailLoginUiActivity","Lmas change credentials");
                        Logger.debug("SP_ST_SpEmailLoginUiActivity", "Session Id %s \n UserName %s\n Password %s", session.getAccount().getLocale(), username, "******");

                        resultCode = session.fetchRecord(username, password, false).resultCode;

                        Logger.debug("SP_ST_SpEmailLoginUiActivity", "Lmas result code for change credentials %d", resultCode);

                        return resultCode;
                    }

                    // register the new user
                    Logger.debug("SP_ST_SpEmailLoginUiActivity","Lmas register new user");
                    Logger.debug("SP_ST_SpEmailLoginUiActivity", "No Session Id \n UserName %s\n Password %s", username, "******");

                    // The username is passed twice, as the first argument and again as the third.
                    credentialResponse = session.createRecord(username, password, username, false);

                    resultCode=credentialResponse.resultCode;

                    Logger.debug("SP_ST_SpEmailLoginUiActivity", "Lmas result code for register new user %d", resultCode);

                    return credentialResponse.resultCode;
                } catch (LmsException e) {
                    // Only the error code picks the text: 10001 keeps the default title and counts
                    // a failed login, 4 swaps in the email failure title and counts a failed
                    // registration, and any other code shows the exception's own localized message
                    // with no analytics event.
                    switch (e.getErrorCode()) {
                        case 10001:
                            message = getString(StringResources.sign_in_failed_too_many_devices_body);
                            TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.UserProfileLogin, ParamKey.Fail.toString(), 1L);
                            break;

                        case 4:
                            message = getString(StringResources.email_sign_in_fail);
                            errorTitle = getString(StringResources.email_sign_in_fail_title);
                            TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.UserProfileRegister, ParamKey.Fail.toString(), 1L);
                            break;
                        default:
                            message = e.getLocalizedMessage();
                    }
                    Logger.errorWithThrowable(getLogTag(), "Failed LMS service call:", e);
                } catch (IOException e) {
                    Logger.errorWithThrowable(getLogTag(), "Connection error:", e);
                    message = getString(StringResources.error_unable_to_connect);
                    TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.UserProfileRegisterLoginException, ParamKey.ExceptionIO.toString(), 1L);
                } catch (SAXException e) {
                    Logger.errorWithThrowable(getLogTag(), "Response parse error:", e);
                    message = getString(StringResources.error_can_not_understand_server_response);
                    TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.UserProfileRegisterLoginException, ParamKey.ExceptionSAX.toString(), 1L);
                }
                // Reached only after a caught exception; null is what onPostExecute uses to show
                // the alert instead of closing the screen.
                return null;
            }

            @Override
            protected void onPreExecute() {
                progressDialog = DialogHelper.createProgressDialog(SpEmailLoginUiActivity.this,
                        getText(StringResources.please_wait),
                        getText(StringResources.wait_while_register_message));

                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Integer status) {

                // Dismissed before either branch runs, so the alert or the restart follows a
                // closed progress dialog.
                progressDialog.dismiss();

                // On failure notifications are switched back on and the screen stays open, so the
                // user can correct the fields and press login again.
                if (status == null) {
                    // We got some problems with server/network/any
                    // other server error
                    TrainerApplication.getUnitsService().setNotificationsEnabled(true);
                    DialogHelper.showAlert(SpEmailLoginUiActivity.this, errorTitle, message,
                            DialogInterface.BUTTON_POSITIVE);
                } else {

                    // Set only for status 0 or 1; status 2, for example, skips the preference
                    // write, profile reset and restart and only finishes the screen.
                    boolean rebootRequired = false;

                    // Every non-null status, including codes other than 0 or 1, stores the alias,
                    // disables notifications and records the account type as email.
                    TrainerApplication.getAppConfig().setUserAlias(username);
                    TrainerApplication.getUnitsService().setNotificationsEnabled(false);

                    SpEmailLoginUiActivity.this.saveLoginType(AccountType.EMAIL);

                    // 0 or 1 - account was created or retrieved
                    if (status == 0 || status == 1) {
                        if (status == 0) {
                            TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.UserProfileRegister, ParamKey.Success.toString(), 1L);
                        }

                        if (status == 1) {
                            Logger.debug("SP_ST_SpEmailLoginUiActivity", "The user is trying to login with an already existing account\n Last session id was - %s\nThis session got removed",
                                    TrainerApplication.getTrainingSession().getAccount().getLocale());
                            TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.UserProfileLogin, ParamKey.Success.toString(), 1L);
                            // For status 1 the units service cache is cleared before the profile
                            // reset and restart.
                            TrainerApplication.getUnitsService().clearCache();
                        }

                        SharedPreferences prefs = PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        // Stores false for the splash screen's login key with a synchronous
                        // commit, so the value is written before the restart is requested.
                        editor.putBoolean(SplashScreenActivity.SHOW_LOGIN_EXTRA, false);
                        editor.commit();

                        TrainerApplication.getAppConfig().resetUserProfile();

                        rebootRequired = true;
                    }

                    if (rebootRequired) {
                        // runRestart comes before finish, so statuses 0 and 1 restart and close
                        // the screen while any other status only closes it.
                        TrainerApplication.runRestart();
                    }

                    SpEmailLoginUiActivity.this.finish();
                }
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrainerApplication.getAnalyticsTracker().trackProfileEvent(EventName.ClickEmail, ParamKey.Null.toString(), null);

        loginManager = new LoginManager(this, false);

        usernameInput = (EditText) findViewById(ViewIds.signin_username_input);
        passwordInput = (EditText) findViewById(ViewIds.signin_password_input);
        usernameError = (TextView) findViewById(ViewIds.username_invalid_text);
        passwordError = (TextView) findViewById(ViewIds.password_invalid_text);
        loginButton = (Button) findViewById(ViewIds.btn_login);

        // Each press calls restartApp(false) on the application and then starts a new login task;
        // the button is only enabled while both fields pass their checks.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TrainerApplication) getApplication()).restartApp(false);
                attemptLogin();
            }
        });

        TextWatcher passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count ) {
                // Insertions update the state here and again in afterTextChanged; deletions, where
                // count is 0, are handled only by afterTextChanged, so every edit is revalidated.
                if (count > 0) {
                    updatePasswordState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePasswordState();
            }
        };

        TextWatcher usernameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count ) {
                // Same pattern as the password watcher: insertions validate twice, deletions once
                // through afterTextChanged.
                if (count > 0) {
                    updateUsernameState();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateUsernameState();
            }
        };

        usernameInput.addTextChangedListener(usernameWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);

        // The watchers are registered before this, so the prefilled text also passes through them.
        if (FeatureToggle.INSTANCE.isFeatureEnabled()) {
            prefillCredentials();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
