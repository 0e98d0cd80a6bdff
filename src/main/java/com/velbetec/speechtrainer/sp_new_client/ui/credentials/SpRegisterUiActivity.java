/*
 * Registration screen. It collects a username, email, password and repeated password, checks them
 * locally, and asks LoginManager to register the account. It also offers device-id guest login,
 * Facebook login when available, and a switch to the login screen. onCreate builds the manager and
 * the Facebook button, and onResume reads the dashboard extra and then binds the other views and
 * listeners. As the listener for login, banner and purchase-plan callbacks, it moves straight on
 * after a completed login. Reports of missing banners or plans start a chain in which
 * fetchPurchasePlans and fetchBanners call each other through request callbacks and share two done
 * flags, ending in moveToLanguageSelect.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import com.velbetec.speechtrainer.login.OnboardingListener;
import com.velbetec.speechtrainer.login.AccountType;
import com.velbetec.speechtrainer.login.ResponseCode;
import com.velbetec.speechtrainer.login.RegistrationError;
import com.velbetec.speechtrainer.login.LoginManager;
import com.velbetec.speechtrainer.storage.cache.CacheKey;
import com.velbetec.speechtrainer.sp_base.web.BannersListener;
import com.velbetec.speechtrainer.sp_base.web.PurchasePlansListener;
import com.velbetec.speechtrainer.sp_base.web.SpApiClient;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.util.AppUtils;

/**
 * This activity provides the support for user registration to the system.
 *
 */
public class SpRegisterUiActivity extends Activity implements OnboardingListener, BannersListener, PurchasePlansListener {

    private static final String TAG = SpRegisterUiActivity.class.getSimpleName();

    /**
     * Assigned only in bindViews; onLoginStarted shows it, while moveToLanguageSelect and the
     * failure handlers hide it.
     */
    private ProgressBar progressBar;
    private LoginManager accountManager;
    private CustomTextView loginWithFacebookButton;
    private CustomTextView loginWithEmailButton;
    private CustomTextView loginAsGuestButton;
    /**
     * Text colors captured when the guest button is tapped, so enableGuestButton can restore them
     * after greying; stays null until the first tap.
     */
    private ColorStateList guestButtonColors;
    /**
     * Watchers are kept in fields so that the next bindViews can remove the ones it added earlier;
     * without this, each onResume would add another watcher to the same field.
     */
    private TextWatcher passwordWatcher;
    private TextWatcher repeatPasswordWatcher;
    private EditText userNameInput;
    /**
     * Account type read once in onCreate; when it is GUEST, the guest button skips the device-id
     * login and goes straight to the main flow.
     */
    private AccountType loginType;
    /**
     * Filled by validateForm from the inputs and passed to registerAccount by the email button.
     */
    private String userName;
    private String email;
    private String password;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText repeatPasswordInput;
    private CustomTextView errorView;
    /**
     * Set in onResume from the senderIsDashboard extra before bindViews reads it, and forwarded to
     * the login screen.
     */
    private boolean showBackButton;
    /**
     * Handshake flags for fetchPurchasePlans and fetchBanners: each method sets its own flag when
     * it runs, and a set flag stops the other method from issuing its request.
     */
    private boolean purchasePlansDone;
    private boolean bannersDone;
    private CustomTextView goToLoginButton;
    private CustomTextView showPasswordButton;
    private CustomTextView showRepeatPasswordButton;

    /**
     * Both flags start false so whichever fetch runs first may still issue its request.
     */
    public SpRegisterUiActivity() {
        this.purchasePlansDone = false;
        this.bannersDone = false;
    }

    /**
     * End point of both the completed-login path and the fetch chain: it hides the progress bar,
     * starts the second intent from the application's intents provider and finishes this activity,
     * so the screen does not stay behind it.
     */
    private void moveToLanguageSelect() {
        Logger.debug(TAG, "Moving to SelectLanguageScreen");
        try {
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.error(TAG, "An exception occured while trying to set the progress bar visibility, the view is probabley null.");
        }
        startActivity(TrainerApplication.getIntentsProvider().getSecondIntent());
        finish();
    }

    /**
     * Runs on every onResume, so it binds the views again and replaces the listeners; it needs
     * showBackButton already read from the intent.
     */
    private void bindViews() {
        progressBar = findViewById(ViewIds.progressBar);
        userNameInput = findViewById(ViewIds.user_name);
        emailInput = findViewById(ViewIds.user_mail);
        passwordInput = findViewById(ViewIds.user_password);
        errorView = findViewById(ViewIds.error);
        repeatPasswordInput = findViewById(ViewIds.user_password_repeat);
        showPasswordButton = findViewById(ViewIds.show_password);
        showRepeatPasswordButton = findViewById(ViewIds.show_repeat_password);

        // When the screen was not opened from the dashboard, the back view is hidden and made
        // unclickable.
        if (!showBackButton) {
            findViewById(ViewIds.back).setVisibility(View.INVISIBLE);
            findViewById(ViewIds.back).setClickable(false);
        }

        passwordInput.removeTextChangedListener(passwordWatcher);
        passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The show/hide toggle is visible only while the field holds text; deleting the
                // last character hides it again.
                showPasswordButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        passwordInput.addTextChangedListener(passwordWatcher);

        repeatPasswordInput.removeTextChangedListener(repeatPasswordWatcher);
        repeatPasswordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showRepeatPasswordButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        repeatPasswordInput.addTextChangedListener(repeatPasswordWatcher);

        // Switching to login passes on the same back-button state and uses CLEAR_TOP, so an
        // existing login screen in the task is brought back instead of a new one being stacked.
        goToLoginButton = findViewById(ViewIds.go_to_login);
        goToLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpRegisterUiActivity.this, SpLoginUiActivity.class);
                intent.putExtra(ExtraKeys.senderIsDashboard, showBackButton);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        loginAsGuestButton = findViewById(ViewIds.login_as_guest);
        loginAsGuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled and greyed before the request so repeated taps cannot start several
                // guest logins. A failed login enables it again.
                guestButtonColors = loginAsGuestButton.getTextColors();
                loginAsGuestButton.setClickable(false);
                loginAsGuestButton.setTextColor(Color.GRAY);
                errorView.setVisibility(View.INVISIBLE);
                // A session that is already a guest goes to the main flow without a new request;
                // otherwise the login manager logs in by device id and reports back through the
                // OnboardingListener callbacks.
                if (AccountType.GUEST.equals(loginType)) {
                    backToMain(null);
                } else {
                    accountManager.loginWithDeviceId(SpRegisterUiActivity.this);
                }
            }
        });

        loginWithEmailButton = findViewById(ViewIds.login_with_email);
        loginWithEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.INVISIBLE);
                // Nothing is sent when validation fails; validateForm has then already shown its
                // message.
                if (validateForm()) {
                    accountManager.registerAccount(userName, email, password, SpRegisterUiActivity.this);
                }
            }
        });

        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares by identity against the shared singleton. If the password is currently
                // shown in plain text it is masked and the label becomes show; otherwise it is
                // revealed and the label becomes hide. A field that starts with any other
                // transformation is revealed on the first tap.
                if (passwordInput.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordButton.setText(getString(StringResources.show));

                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordButton.setText(getString(StringResources.hide));
                }
            }
        });

        showRepeatPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for the repeat field, with its own label.
                if (repeatPasswordInput.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    repeatPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showRepeatPasswordButton.setText(getString(StringResources.show));

                } else {
                    repeatPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showRepeatPasswordButton.setText(getString(StringResources.hide));
                }
            }
        });
    }

    private void fetchPurchasePlans() {
        purchasePlansDone = true;
        // Plans are requested only if none are cached and banners are not yet handled. Banners
        // reached through onBannersMissing leave bannersDone false, so plans may still be fetched then;
        // after fetchBanners has run, this always navigates.
        if (TrainerApplication.getPreferenceStore().getString(CacheKey.PURCHASE_PLANS) == null && !bannersDone) {
            SpApiClient.getInstance().requestPurchasePlans(this, this);
        } else {
            moveToLanguageSelect();
        }
    }

    /**
     * Mirror of fetchPurchasePlans. Example chain from onPurchasePlansMissing: plans arrive, this runs with
     * purchasePlansDone false and requests uncached banners, then onBannerRequestDone calls
     * fetchPurchasePlans, which sees bannersDone and navigates.
     */
    private void fetchBanners() {
        bannersDone = true;
        if (TrainerApplication.getPreferenceStore().getString(CacheKey.BANNER_LIST_METADATA) == null && !purchasePlansDone) {
            SpApiClient.getInstance().requestBanners(this);
        } else {
            moveToLanguageSelect();
        }
    }

    /**
     * Undoes the greying from the guest click; if the button was never tapped, no colors were
     * saved and only clickability is restored.
     */
    private void enableGuestButton() {
        if (loginAsGuestButton == null) {
            return;
        }
        loginAsGuestButton.setClickable(true);
        if (guestButtonColors != null) {
            loginAsGuestButton.setTextColor(guestButtonColors);
        }
    }

    /**
     * Runs once from onCreate. When Facebook login is unavailable, the button and its separator
     * are removed from the layout and no click listener is attached.
     */
    private void setupFacebookButton() {
        loginWithFacebookButton = findViewById(ViewIds.login_with_facebook);
        if (!TrainerApplication.getDataStore().isFacebookLoginAvailable()) {
            loginWithFacebookButton.setVisibility(View.GONE);
            findViewById(ViewIds.orUnionBeforeFacebookLoginButton).setVisibility(View.GONE);
        } else {
            loginWithFacebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.INVISIBLE);
                    accountManager.loginWithFacebook(SpRegisterUiActivity.this);

                }
            });
        }
    }

    /**
     * Checks run in order and the first failure writes the single error text, so at most one
     * message is visible. Length limits are 2 for the username, 5 for the email and 8 for the
     * password, all measured on trimmed text.
     */
    private boolean validateForm() {
        boolean valid;
        // These assignments also feed registerAccount, which reads the fields after this returns
        // true.
        userName = userNameInput.getText().toString();
        email = emailInput.getText().toString();
        password = passwordInput.getText().toString();
        String repeatPassword = repeatPasswordInput.getText().toString();

        boolean validEmail = DeviceInfo.isValidEmail(email);
        errorView.setVisibility(View.INVISIBLE);
        if (userName == null || userName.trim().length() < 2) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getString(StringResources.error_lms_error_invalid_username));
            valid = false;
        } else if (!validEmail || email.trim().length() < 5) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getString(StringResources.credentials_user_name_invalid_notice));
            valid = false;
        } else if (password == null || password.trim().length() < 8) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getString(StringResources.error_lms_error_invalid_password));
            valid = false;
        } else if ((password == null || repeatPassword == null) || (!password.equals(repeatPassword))) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getString(StringResources.pass_missmatch));
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Outcome of the purchase-plan request: both failure and success continue to fetchBanners, so
     * a failed request does not stop navigation.
     */
    @Override
    public void onFailure() {
        Logger.error(TAG, "Failed to fetch purchase plans. Proceeding without them.");
        fetchBanners();
    }

    @Override
    public void onSuccess() {
        Logger.debug(TAG, "Fetched Purchase Plans");
        fetchBanners();
    }

    /**
     * A completed login moves on at once, without the banner and plan fetches.
     */
    @Override
    public void onLoginCompleted() {
        moveToLanguageSelect();
    }

    @Override
    public void onLoginFailed(ResponseCode responseCode) {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.error(TAG, "An exception occured while trying to set the progress bar visibility, the view is probabley null.");
        }
        Logger.error(TAG, "Failed while authenticating");
        enableGuestButton();
        String errorMsg;
        // Any code not listed leaves only the hidden progress bar and the re-enabled guest button,
        // with no message.
        switch (responseCode) {
            case OTHER:
            case SYSTEM_ERROR:
            case NO_DATA:
                errorMsg = getString(StringResources.general_error_contact_support);
                errorView.setText(errorMsg);
                errorView.setVisibility(View.VISIBLE);
                break;
            case USERNAME_PASSWORD_MISMATCH:
                errorMsg = getString(StringResources.sign_in_failed_credentials_body);
                errorView.setText(errorMsg);
                errorView.setVisibility(View.VISIBLE);
                break;
            case TOO_MANY_DEVICES:
                errorMsg = getString(StringResources.sign_in_failed_too_many_devices_body);
                errorView.setText(errorMsg);
                errorView.setVisibility(View.VISIBLE);
                break;
            case ACCOUNT_EXISTS:
                // The support email string is formatted into the already-exists message.
                errorMsg = String.format(getString(StringResources.user_already_exists), getString(StringResources.support_email));
                errorView.setText(errorMsg);
                errorView.setVisibility(View.VISIBLE);
                break;
            case LICENSE_EXPIRED:
                // The dialog is built on the UI thread and skipped if the activity is already
                // finishing. Both buttons dismiss it and finish the activity; the positive one
                // first starts a support email.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        ActionDialog actionDialog = ActionDialog.getInstance(SpRegisterUiActivity.this);
                        actionDialog.setDialogTitle(getString(StringResources.sign_in_failed_title));
                        actionDialog.setMessage(getString(StringResources.license_expired));
                        actionDialog.setPositiveText(getString(StringResources.talk_to_us));
                        actionDialog.setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActionDialog.getInstance(SpRegisterUiActivity.this).dismiss();
                                AppUtils.sendSupportEmail(null, SpRegisterUiActivity.this);
                                finish();
                            }
                        });
                        actionDialog.setNegativeText(getString(StringResources.ok));
                        actionDialog.setNegativeButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActionDialog.getInstance(SpRegisterUiActivity.this).dismiss();
                                finish();
                            }
                        });
                        actionDialog.show();
                    }
                });
                break;
        }
    }

    /**
     * Public with a View parameter so it can serve as a layout onClick handler; the guest button
     * calls it with null.
     */
    public void backToMain(View v) {
        FlowManager.getInstance().initiateFlow("Main", true).start(this);
    }

    @Override
    public void onFacebookLoginCancelled() {
        // progressBar is assigned only in bindViews, so this relies on onResume having run at
        // least once.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPurchasePlansMissing() {
        Logger.error(TAG, "Account connection manager done with no purchase plans, requesting purchase plans");
        // Unlike fetchPurchasePlans, this requests plans without checking the cache or the flags;
        // the answer arrives in onSuccess or onFailure, which continue the chain.
        SpApiClient.getInstance().requestPurchasePlans(this, this);
    }

    @Override
    public void onRegistrationFailed(RegistrationError errorCode) {
        // Only ACCOUNT_EXISTS and NO_CONNECITIVITY are handled; other errors only enable the guest
        // button again.
        enableGuestButton();
        switch (errorCode) {
            case ACCOUNT_EXISTS:
                try {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "An exception occured while trying to set the progress bar visibility, the view is probabley null.");
                }
                errorView.setText(String.format(getString(StringResources.user_already_exists), getString(StringResources.support_email)));
                errorView.setVisibility(View.VISIBLE);
                break;

            case NO_CONNECITIVITY:
                try {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "An exception occured while trying to set the progress bar visibility, the view is probabley null.");
                }
                AppUtils.showNoConnectionDialog(this);
                break;
            default:
                break;

        }
    }

    @Override
    public void onLoginStarted() {
        // Same reliance on bindViews as onFacebookLoginCancelled.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerRequestDone() {
        Logger.debug(TAG, "Fetched Banners");
        fetchPurchasePlans();
    }

    /**
     * Every result goes to the login manager unfiltered; this activity handles no request codes
     * itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        accountManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the layout, manager, account type and Facebook button are set up here; the other views
     * and listeners wait for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        accountManager = new LoginManager(this, false);
        loginType = LoginManager.getAccountType();
        setupFacebookButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Facebook tracking held by the login manager once the platform teardown has
        // run.
        accountManager.stopFacebookTracking();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrainerApplication.getAnalyticsTracker().trackScreen("Registration Screen");
        Intent intent = getIntent();
        // A missing intent or a missing extra both give false, which hides the back view in
        // bindViews.
        if (intent != null) {
            showBackButton = intent.getBooleanExtra(ExtraKeys.senderIsDashboard, false);
        } else {
            showBackButton = false;
        }
        bindViews();
    }

    @Override
    public void onBannersMissing() {
        Logger.error(TAG, "Account connection manager done with no banners, requesting banners");
        // Requests banners without cache or flag checks; the result comes back through
        // onBannerRequestDone or onBannerRequestFailed, and both call fetchPurchasePlans.
        SpApiClient.getInstance().requestBanners(this);
    }

    @Override
    public void onBannerRequestFailed() {
        Logger.error(TAG, "Failed to fetch banners. Proceeding without them.");
        fetchPurchasePlans();
    }
}
