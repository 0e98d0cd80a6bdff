/*
 * Runs the login screen, where the user signs in by email and password or by Facebook through a
 * LoginManager. Errors appear inline in errorView, or in a dialog for an expired license. The
 * activity is the manager's listener, so login start, success and each failure come back through
 * the OnboardingListener callbacks. When the manager reports missing purchase plans or banners,
 * the activity fetches them through SpApiClient. The plan and banner callbacks then cross-call
 * loadBanners and loadPurchasePlans, which check two flags and the preference cache before
 * starting the next screen from the intents provider.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.telemetry.Logger;
import app.util.ext.DeviceInfo;
import app.ui.dialog.ActionDialog;
import app.flow.FlowManager;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.config.DebugCredentials;
import com.velbetec.speechtrainer.config.FeatureToggle;
import com.velbetec.speechtrainer.login.LoginManager;
import com.velbetec.speechtrainer.login.OnboardingListener;
import com.velbetec.speechtrainer.login.RegistrationError;
import com.velbetec.speechtrainer.login.ResponseCode;
import com.velbetec.speechtrainer.storage.cache.CacheKey;
import com.velbetec.speechtrainer.sp_base.web.BannersListener;
import com.velbetec.speechtrainer.sp_base.web.PurchasePlansListener;
import com.velbetec.speechtrainer.sp_base.web.SpApiClient;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.util.AppUtils;

/**
 * Implements three listener interfaces so that the login manager and the API client can report to
 * this single instance, which passes itself as the callback everywhere.
 */
public class SpLoginUiActivity extends Activity implements OnboardingListener, BannersListener, PurchasePlansListener {

    private final String logTag = SpLoginUiActivity.class.getSimpleName();
    /**
     * Set in onResume from the senderIsDashboard extra. It decides whether the back button stays
     * usable and is passed to the register and retrieve-password screens under the same key.
     */
    private boolean fromRegistration;
    private LoginManager accountConnectionManager;

    /**
     * Filled by validateInput immediately before loginWithEmail receives them.
     */
    private String userName;
    private String password;
    /**
     * Set by loadBanners, which runs only after a plans request has ended, so loadPurchasePlans
     * will not request plans a second time.
     */
    private boolean purchasePlansDone = false;

    private ProgressBar progressBar;
    private EditText userMailField;
    private EditText passwordField;
    private CustomTextView loginWithFacebookButton;
    private CustomTextView loginWithEmailButton;
    private CustomTextView goToRegisterButton;
    private CustomTextView showPasswordButton;
    private CustomTextView forgotPasswordButton;
    private CustomTextView errorView;
    /**
     * Set by loadPurchasePlans, which runs only after a banner request has ended, so loadBanners
     * will not request banners a second time.
     */
    private boolean bannersDone = false;
    private View backButton;
    /**
     * Kept so that setupListeners can detach the previous watcher before attaching a new one on
     * each resume.
     */
    private TextWatcher passwordWatcher;

    /**
     * Runs only from onCreate when the feature toggle is on. The email it writes can be
     * overwritten by the saved user name in setupListeners, which runs later in onResume.
     */
    private void fillTestCredentials() {
        userMailField.setText(getString(DebugCredentials.getDebugUserEmail()));
        passwordField.setText(getString(DebugCredentials.getDebugUserPassword()));
    }

    /**
     * Shared exit for a completed login and for the end of the plans and banners chain. finish()
     * removes the login screen, so going back does not return to it.
     */
    private void goToNextScreen() {
        Logger.debug(logTag,"Moving to SelectLanguageScreen");
        try{
            if(progressBar!=null){
                progressBar.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            Logger.error(logTag, "An exception occured while trying to set the progress bar visibility, the view is probabley null.");
        }
        Intent intent = TrainerApplication.getIntentsProvider().getSecondIntent();
        startActivity(intent);
        finish();
    }
    /**
     * Entered after a banner request ends. Example: with no cached plans and purchasePlansDone
     * false, plans are requested; when they return, loadBanners sees bannersDone true and calls
     * goToNextScreen.
     */
    private void loadPurchasePlans() {
        bannersDone=true;
        if ((TrainerApplication.getPreferenceStore().getString(CacheKey.PURCHASE_PLANS) == null) && !purchasePlansDone) {
            SpApiClient.getInstance().requestPurchasePlans(this, this);
        } else {
            goToNextScreen();
        }
    }

    /**
     * Entered after a plans request ends. It asks for banners only when none are cached and no
     * banner request has finished here yet; otherwise it leaves the screen.
     */
    private void loadBanners() {
        purchasePlansDone=true;
        if ((TrainerApplication.getPreferenceStore().getString(CacheKey.BANNER_LIST_METADATA) == null) && !bannersDone) {
            SpApiClient.getInstance().requestBanners(this);
        } else {
            goToNextScreen();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the login manager, which receives this activity when a Facebook
        // login starts.
        accountConnectionManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        // Created first because onActivityResult, onDestroy and the Facebook and email click
        // listeners all call into it.
        accountConnectionManager = new LoginManager(this, false);

        // The Facebook click listener reads errorView only at click time, so finding errorView
        // further down this method is early enough.
        setupFacebookButton();
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);

        userMailField = (EditText) findViewById(ViewIds.user_mail);
        passwordField = (EditText) findViewById(ViewIds.user_password);
        showPasswordButton = (CustomTextView) findViewById(ViewIds.show_password);
        forgotPasswordButton = (CustomTextView) findViewById(ViewIds.forgot_password);

        errorView = (CustomTextView) findViewById(ViewIds.error);
        loginWithEmailButton = (CustomTextView) findViewById(ViewIds.login_with_email);

        backButton = findViewById(ViewIds.back);

        setupRegisterButton();
        if(FeatureToggle.INSTANCE.isFeatureEnabled()) {
            fillTestCredentials();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tracking held by the manager created in onCreate, tied to this activity's
        // lifetime.
        accountConnectionManager.stopFacebookTracking();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrainerApplication.getAnalyticsTracker().trackScreen("Login Screen");
        Intent intent = getIntent();
        // Re-read on every resume. A missing intent or a missing extra gives false, which hides
        // the back button in setupListeners.
        fromRegistration = (intent != null && intent.getBooleanExtra(ExtraKeys.senderIsDashboard, false));
        // Called on every resume. The click listeners are replaced by each call, and the text
        // watcher is removed explicitly before a new one is added.
        setupListeners();
    }

    private void setupRegisterButton() {
        goToRegisterButton = (CustomTextView) findViewById(ViewIds.go_to_register);
        // When email registration is unavailable, the button is hidden and never receives a
        // listener.
        if (!TrainerApplication.getDataStore().isNewUserEmailRegistrationAvailable()) {
            goToRegisterButton.setVisibility(View.GONE);
        } else {
            goToRegisterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SpLoginUiActivity.this, SpRegisterUiActivity.class);
                    intent.putExtra(ExtraKeys.senderIsDashboard, fromRegistration);
                    // CLEAR_TOP together with finish() replaces this screen with the register
                    // screen instead of stacking it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    private void setupFacebookButton() {
        loginWithFacebookButton = (CustomTextView) findViewById(ViewIds.login_with_facebook);
        // Hides both the button and the separator shown before it, so no dangling divider is left
        // when Facebook login is unavailable.
        if (!TrainerApplication.getDataStore().isFacebookLoginAvailable()) {
            loginWithFacebookButton.setVisibility(View.GONE);
            findViewById(ViewIds.orUnionBeforeFacebookLoginButton).setVisibility(View.GONE);
        } else {
            loginWithFacebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears any earlier error before the manager reports new progress or failure.
                    errorView.setVisibility(View.INVISIBLE);
                    accountConnectionManager.loginWithFacebook(SpLoginUiActivity.this);
                }
            });
        }
    }

    private void setupListeners() {
        String savedUserName = TrainerApplication.getPreferenceStore().getString(CacheKey.USER_NAME);
        // Making the button unclickable as well as invisible keeps the backToMain handler from
        // firing on the hidden view.
        if (!fromRegistration) {
            backButton.setVisibility(View.INVISIBLE);
            backButton.setClickable(false);
        }
        // Prefills only a saved name that passes the email check, so a non-email user name is
        // never shown in the email field.
        if ((savedUserName != null) && DeviceInfo.isValidEmail(savedUserName)) {
            userMailField.setText(savedUserName);
        }
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpLoginUiActivity.this, SpRetrievePasswordUiActivity.class);
                intent.putExtra(ExtraKeys.senderIsDashboard, fromRegistration);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // Without this removal, each resume would add another watcher to the same field.
        passwordField.removeTextChangedListener(passwordWatcher);
        passwordWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The show/hide toggle appears only while the field holds at least one character.
                if (s.length() > 0) {
                    showPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    showPasswordButton.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        passwordField.addTextChangedListener(passwordWatcher);

        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any transformation other than the HideReturns singleton, including the password
                // mask, counts as hidden, so a tap reveals the text and the label becomes hide. A
                // second tap masks it again and the label returns to show.
                if (passwordField.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordButton.setText(getString(StringResources.show));
                } else {
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordButton.setText(getString(StringResources.hide));
                }
            }
        });

        loginWithEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.INVISIBLE);
                // A failed check has already shown its message, so no login is attempted.
                if (!validateInput()) {
                    return;
                }
                accountConnectionManager.loginWithEmail(userName, password, SpLoginUiActivity.this);
            }
        });
    }

    /**
     * Copies both fields into userName and password, which loginWithEmail reads. It returns false
     * after showing the first failing rule, checking the email before the password.
     */
    private boolean validateInput() {
        userName = userMailField.getText().toString();
        password = passwordField.getText().toString();
        boolean validEmail = DeviceInfo.isValidEmail(userName);
        errorView.setVisibility(View.INVISIBLE);

        // Both rules must hold. For example, a@bc trims to 4 characters and is rejected by the
        // length rule whatever isValidEmail returns.
        if (!validEmail || (userName.trim().length() < 5)) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getString(StringResources.credentials_user_name_invalid_notice));
            return false;
        }

        // The length rule counts trimmed characters, so "abcdefg  " counts as 7 and fails. A
        // password that passes is sent untrimmed, spaces included.
        if ((password == null) || (password.trim().length() < 8)) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getString(StringResources.error_lms_error_invalid_password));
            return false;
        }
        return true;
    }

    @Override
    public void onFailure() {
        Logger.error(logTag, "Failed to fetch purchase plans. Proceeding without them.");
        loadBanners();
    }

    @Override
    public void onSuccess() {
        Logger.debug(logTag, "Fetched Purchase Plans");
        loadBanners();
    }

    @Override
    public void onLoginCompleted() {
        goToNextScreen();
    }

    @Override
    public void onLoginFailed(ResponseCode responseCode) {
        // The bar is hidden before any message is shown, so it never remains visible over an
        // error.
        try{
            if(progressBar!=null){
                progressBar.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            Logger.error(logTag, "An exception occured while trying to set the progress bar visibility, the view is probabley null.");
        }
        Logger.error(logTag, "Account connection manager failed");
        // Each listed code shows its own message. Any other code only hides the bar and logs.
        switch (responseCode) {
            case USERNAME_PASSWORD_MISMATCH:
                errorView.setText(getString(StringResources.sign_in_failed_credentials_body));
                errorView.setVisibility(View.VISIBLE);
                break;
            case LICENSE_EXPIRED:
                // The dialog is built on the UI thread and skipped when the activity is already
                // finishing, since showing a dialog on a finishing activity is not allowed.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isFinishing()){
                            return;
                        }
                        ActionDialog dialog = ActionDialog.getInstance(SpLoginUiActivity.this);
                        dialog.setDialogTitle(getString(StringResources.sign_in_failed_title));
                        dialog.setMessage(getString(StringResources.license_expired));
                        dialog.setPositiveText(getString(StringResources.talk_to_us));
                        dialog.setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both dialog buttons dismiss it and close the screen. Only the
                                // positive button opens a support email first.
                                ActionDialog.getInstance(SpLoginUiActivity.this).dismiss();
                                AppUtils.sendSupportEmail(null, SpLoginUiActivity.this);
                                finish();
                            }
                        });
                        dialog.setNegativeText(getString(StringResources.ok));
                        dialog.setNegativeButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActionDialog.getInstance(SpLoginUiActivity.this).dismiss();
                                finish();
                            }
                        });
                        dialog.show();
                    }
                });
                break;
            case TOO_MANY_DEVICES:
                errorView.setText(getString(StringResources.sign_in_failed_too_many_devices_body));
                errorView.setVisibility(View.VISIBLE);
                break;
            case ACCOUNT_EXISTS:
                // The user-already-exists text is a format string that takes the support email as
                // its argument.
                errorView.setText(String.format(getString(StringResources.user_already_exists), getString(StringResources.support_email)));
                errorView.setVisibility(View.VISIBLE);
                break;
            // These three codes fall through to one shared general error message.
            case NO_DATA:
            case SYSTEM_ERROR:
            case OTHER:
                errorView.setText(getString(StringResources.general_error_contact_support));
                errorView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Public with a View parameter, the form Android requires for a handler named by
     * android:onClick. It starts the Main flow from this activity.
     */
    public void backToMain(View view) {
        FlowManager.getInstance().initiateFlow("Main", true).start(this);
    }

    @Override
    public void onFacebookLoginCancelled() {
        // Unlike the failure paths, this hides the bar without a null guard and relies on onCreate
        // having found it.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPurchasePlansMissing() {
        // One of two entry points into the fetch chain; the other is onBannersMissing. Whichever request
        // starts first, the load methods run the other request at most once and then leave the
        // screen.
        Logger.error(logTag, "Account connection manager done with no purchase plans, requesting purchase plans");
        SpApiClient.getInstance().requestPurchasePlans(this, this);
    }

    @Override
    public void onRegistrationFailed(RegistrationError registrationError) {
        // Only these two values change the screen. Any other value leaves the progress bar and the
        // error view unchanged.
        switch (registrationError) {
            case ACCOUNT_EXISTS:
                try{
                    if(progressBar!=null){
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }catch (Exception e){
                    Logger.error(logTag, "An exception occured while trying to set the progress bar visibility, the view is probabley null.");
                }
                errorView.setText(getString(StringResources.sign_in_failed_credentials_body));
                errorView.setVisibility(View.VISIBLE);
                break;
            case NO_CONNECITIVITY:
                try{
                    if(progressBar!=null){
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }catch (Exception e){
                    Logger.error(logTag, "An exception occured while trying to set the progress bar visibility, the view is probabley null.");
                }
                // Shows a dialog instead of inline text because the problem is the connection, not
                // the entered credentials.
                AppUtils.showNoConnectionDialog(this);
                break;
        }
    }

    @Override
    public void onLoginStarted() {
        // Stays visible until goToNextScreen, onFacebookLoginCancelled or a reported failure hides it.
        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onBannerRequestDone() {
        // Banners arriving hands over to the plans step, which either fetches plans or leaves the
        // screen.
        Logger.debug(logTag, "Fetched Banners");
        loadPurchasePlans();
    }

    @Override
    public void onBannersMissing() {
        Logger.error(logTag, "Account connection manager done with no banners, requesting banners");
        SpApiClient.getInstance().requestBanners(this);
    }

    @Override
    public void onBannerRequestFailed() {
        // Banners are optional, so a failure moves on exactly as a success does.
        Logger.error(logTag, "Failed to fetch banners. Proceeding without them.");
        loadPurchasePlans();
    }
}
