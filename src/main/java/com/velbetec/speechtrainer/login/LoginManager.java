/*
 * Logs users in and registers accounts against the LMS client from TrainerApplication, for email,
 * device-id guest and Facebook accounts. Each public entry point stores its OnboardingListener in
 * a shared field and starts an AsyncTask: doInBackground does the network work and onPostExecute
 * reports on the UI thread, and most paths then clear the listener. Successful logins go through
 * notifyListener, which initializes the training session and checks the cached banners and
 * purchase plans before reporting completion. The persisted account type decides which path
 * runChecksAndLogin and loginWithStoredCredentials take. The flags initSession, useSession,
 * emptySession, sessionExpired and the session string are set by the entry points and read later
 * by loginWithFacebookToken.
 */
package com.velbetec.speechtrainer.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.facebook.FacebookHelper;
import com.velbetec.speechtrainer.facebook.LoginCallback;
import com.velbetec.speechtrainer.license2.SyncApi;
import com.velbetec.speechtrainer.license2.LmsConnector.AuthResult;
import com.velbetec.speechtrainer.license2.LmsConnector.RegisterResult;
import com.velbetec.speechtrainer.storage.cache.CacheKey;
import com.velbetec.speechtrainer.sp_base.web.SpApiClient;
import com.velbetec.speechtrainer.sp_new_client.push.GcmRegistrationHelper;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.user.User;
import com.velbetec.speechtrainer.util.AppUtils;

import app.log.tags.AppLogKt;
import app.log.tags.LogTagNames;
import app.purchase.LmsException;
import app.util.NullGuard;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Each entry point overwrites the single listener field, so one instance serves one pending login
 * at a time; a second call before the first task finishes redirects the first task's callbacks to
 * the new listener.
 */
public class LoginManager {
    /**
     * Client taken from TrainerApplication.getTrainingSession() at construction; every request in
     * this class goes through it.
     */
    private SyncApi lmsClient;
    /**
     * Set by loginAsGuest when the current account is GUEST. loginWithFacebookToken then sends
     * createPutRequest with the session string instead of createDeleteRequest. It is only
     * consulted when initSession is false.
     */
    private boolean useSession;
    /**
     * Set by loginWithFacebook, and by loginAsGuest when the session string is blank. When
     * useSession is also set, it makes loginWithFacebookToken call isSyncing and re-read the
     * session before the put request.
     */
    private boolean emptySession;
    private OnboardingListener listener;
    /**
     * Set only by startSessionLogin and never reset. Once true, every later Facebook token login
     * on this instance takes the head-request or reuse branch.
     */
    private boolean initSession;
    /**
     * Session string passed to createPutRequest. It is filled from the units service's getLocale()
     * by loginAsGuest and by loginWithFacebookToken.
     */
    private String session;
    private Activity activity;
    /**
     * Written by runChecksAndLogin's background step from isSessionExpired(). It stays false until
     * that step has run, so loginWithStoredCredentials sends no request when called on its own.
     */
    private boolean sessionExpired;

    /**
     * Refreshes shop data when forced, or when banners or purchase plans that are enabled for
     * download are missing from the cache.
     */
    public LoginManager(final Activity activity, boolean forceRegistration) {
        lmsClient = TrainerApplication.getTrainingSession();
        this.useSession = false;
        this.emptySession = false;
        this.initSession = false;
        this.activity = activity;
        if(forceRegistration || !hasBanners() || !hasPurchasePlans()) {
            AppLogKt.infoTagged(LogTagNames.LOGIN_TAG, "Will try to refresh shop data");
            // Fetching is gated on a non-blank session string; a whitespace-only value counts as
            // missing.
            if (session != null && session.trim().length() > 0)  {
                SpApiClient.getInstance().fetchBanners();
                SpApiClient.getInstance().fetchPurchasePlans(activity);
            } else {
                AppLogKt.warnTagged(LogTagNames.LOGIN_TAG, "Will NOT pull shop data due to missing session");
            }
        }
    }

    /**
     * Returns the cached registration id, or registers a new one when the cache is null or empty.
     * Returns null when Play services are unavailable, and callers pass that null straight to the
     * LMS client.
     */
    private String getGcmId() {
        String regid = null;
        if (TrainerApplication.isPlayServicesAvailable()) {
            GcmRegistrationHelper registrationHelper = new GcmRegistrationHelper(this.activity);
            regid = registrationHelper.getRegistrationId();
            if (regid == null || regid.isEmpty()) {
                AppLogKt.debugTagged(LogTagNames.LOGIN_TAG, "Acquiring new GCM registration id.");
                regid = registrationHelper.registerWithGcm(this.activity);
            }
        } else {
            AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "*************** Google services is not available in this device!! ***************");
        }
        AppLogKt.debugTagged(LogTagNames.LOGIN_TAG, "The gcm id is set to - " + regid);
        return regid;
    }

    /**
     * Returns true when banner download is disabled, because nothing is expected then. It returns
     * false only when download is enabled and the cached metadata key is absent.
     */
    private boolean hasBanners() {
        if (!TrainerApplication.getDataStore().isBannersDownloadEnabled()) return true;
        if (TrainerApplication.getPreferenceStore().getString(CacheKey.BANNER_LIST_METADATA) == null) return false;
        return true;
    }

    /**
     * Same rule as hasBanners for purchase plans: it is false only when plan download is enabled
     * and nothing is cached.
     */
    private boolean hasPurchasePlans() {
        if (!TrainerApplication.getDataStore().isPurchasePlansDownloadEnabled()) return true;
        if (TrainerApplication.getPreferenceStore().getString(CacheKey.PURCHASE_PLANS) == null) return false;
        return true;
    }

    /**
     * Re-authenticates the stored account. Email and guest accounts send requests only when
     * sessionExpired is set. Facebook accounts hand off to loginWithFacebook, which owns the
     * listener from then on.
     */
    private void loginWithStoredCredentials() {
        new AsyncTask<Void, Void, ResponseCode>() {

            AuthResult authResult = new AuthResult();
            // Starts as OK, so when the session has not expired the task reports success without
            // any request.
            ResponseCode result = ResponseCode.OK;

            @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
            @Override
            protected ResponseCode doInBackground(Void... params) {
                try {
                    if (getAccountType() == AccountType.EMAIL || getAccountType() == AccountType.GUEST ) {
                        // The name comes from getLastName() with USER_NAME as the fallback, and
                        // the password from getUserName() with PASSWORD as the fallback.
                        // TextUtils.isEmpty already covers null.
                        String name = TrainerApplication.getUnitsService().getLastName();
                        if (name == null || TextUtils.isEmpty(name)) name = TrainerApplication.getPreferenceStore().getString(CacheKey.USER_NAME);
                        String pass = TrainerApplication.getUnitsService().getUserName();
                        if (pass == null || TextUtils.isEmpty(pass)) pass = TrainerApplication.getPreferenceStore().getString(CacheKey.PASSWORD);
                        AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "Account used is " + getAccountType().name());
                        AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "User name used is " + name);
                        AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "User password used is ***");

                        String gcmId = getGcmId();
                        if (sessionExpired) {
                            authResult = lmsClient.createGetRequest(name, pass, gcmId);
                            if (authResult.success) {
                                // The second request reuses loginData from the first and passes
                                // true only for GUEST accounts.
                                authResult = lmsClient.createUploadRequest(authResult.loginData, name, pass, gcmId, getAccountType().equals(AccountType.GUEST));
                                // When metadata loaded, result stays OK and fetchResponse runs.
                                // Otherwise the error code is mapped with the guest flag, so for a
                                // guest, code 1 still maps to OK.
                                if (authResult.metadataLoaded) {
                                    lmsClient.fetchResponse();
                                } else {
                                    result = toLoginResult(authResult.errorCode, getAccountType() == AccountType.GUEST);
                                }
                            } else if (authResult.errorCode != 3) {
                                result = toLoginResult(authResult.errorCode, getAccountType() == AccountType.GUEST);
                            }
                        }
                    } else if (getAccountType() == AccountType.FACEBOOK) {
                        // Starts the Facebook flow from the background thread. result stays OK,
                        // but onPostExecute returns early for Facebook accounts.
                        loginWithFacebook(listener);
                    }
                } catch (LmsException ex) {
                    int errorCode = ex.getErrorCode();
                    authResult.errorCode = errorCode;
                    if (errorCode == 2) {
                        result = ResponseCode.USERNAME_PASSWORD_MISMATCH;
                    } else if (errorCode == -1) {
                        result = ResponseCode.SYSTEM_ERROR;
                    } else if (errorCode == 3 || errorCode == 20) {
                        result = ResponseCode.LICENSE_EXPIRED;
                    } else {
                        result = toLoginResult(errorCode, getAccountType().equals(AccountType.GUEST));
                    }
                } catch (Exception e) {
                    result = ResponseCode.NO_DATA;
                    String details = AppUtils.getStackTraceString(e);
                    AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, String.format("An error with the following details has occured while authenticating for LMS session with facebook user " +
                            "stack trace%n%s", details));
                }
                return result;
            }

            @Override
            protected void onPostExecute(ResponseCode result) {
                // For Facebook accounts the listener is neither notified nor cleared here; the
                // Facebook task reports instead.
                if (getAccountType() == AccountType.FACEBOOK) {
                    return;
                }
                if (result.equals(ResponseCode.OK)) {
                    notifyListener();
                } else if (listener != null) {
                    listener.onLoginFailed(result);
                }
                listener = null;
            }
        }.execute();
    }

    /**
     * Chooses an expiration time and judges whether fewer than three hours remain.
     * getLastSyncTime() is used unless it is -1; otherwise the saved preference is used if it is
     * positive.
     */
    public static boolean isSessionExpired() {
        long expirationTime = TrainerApplication.getUnitsService().getLastSyncTime();
        long savedExpiration = -1;
        Long saved = TrainerApplication.getPreferenceStore().getLong(CacheKey.SESSION_EXPIRATION_MILLIS);
        String accountLocale = TrainerApplication.getUnitsService().getLocale();
        if (expirationTime != -1) {
            savedExpiration = expirationTime;
            AppLogKt.infoTagged(LogTagNames.LOGIN_TAG,"session expiration time is set from prefs");
        } else if (saved != null && saved > 0) {
            savedExpiration = saved;
            AppLogKt.infoTagged(LogTagNames.LOGIN_TAG,"session expiration time is set from DB");
        }
        boolean isExpired = true;
        if (savedExpiration > -1) {
            long diff = savedExpiration - System.currentTimeMillis();
            // toHours truncates toward zero. For example, 2h59m left gives 2, which is expired; 5h
            // left gives 5, which is not expired unless the locale is null. A time already past
            // gives a negative diff and is expired.
            isExpired = (TimeUnit.MILLISECONDS.toHours(diff) < 3 || accountLocale == null);
        } else {
            AppLogKt.errorTagged(LogTagNames.LOGIN_TAG,"No server session expiration time!!");
        }
        AppLogKt.warnTagged(LogTagNames.LOGIN_TAG, "?: Is session isExpired: " + isExpired);
        return isExpired;
    }

    /**
     * Completes a Facebook login once a token arrives. result starts at NO_DATA, so an exception
     * before any assignment reports NO_DATA.
     */
    private void loginWithFacebookToken(final String token) {
        new AsyncTask<Void, Void, ResponseCode>() {

            AuthResult authResult = new AuthResult();
            ResponseCode result = ResponseCode.NO_DATA;
            String stackTrace;

            @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
            @Override
            protected ResponseCode doInBackground(Void... params) {
                try {
                    AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, String.format("Started connecting with LMS using facebook credentials, parameters values " +
                            "is -\nmInitSession" + " : %s, mSessionExpired: %s, mUseSession: %s, mEmptySession:%s", String.valueOf(initSession), String.
                            valueOf(sessionExpired), String.valueOf(useSession), String.valueOf(emptySession)));
                    // Wipes the previous user's data and sets the account type to FACEBOOK before
                    // any request, so this happens even if authentication then fails.
                    resetUserData(AccountType.FACEBOOK);

                    String gcmId = getGcmId();
                    // The client gets the GCM id through setToken and the Facebook token through
                    // setServerUrl. Notifications are disabled and the login provider is marked
                    // FACEBOOK.
                    lmsClient.setToken(gcmId);
                    TrainerApplication.getUnitsService().setNotificationsEnabled(false);
                    AppLogKt.infoTagged(LogTagNames.LOGIN_TAG, "Facebook connected succesfully with token ***");
                    lmsClient.getAccount().setLoginProvider(User.LoginProvider.FACEBOOK);
                    lmsClient.setServerUrl(token);

                    if (initSession) {
                        AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, String.format("Initializing session"));
                        try {
                            // On expiry a head request is sent and the session string is re-read.
                            // Otherwise a successful result is built by hand so the code below
                            // takes the OK path and calls fetchResponse.
                            if (sessionExpired) {
                                authResult = lmsClient.createHeadRequest(token, gcmId);
                                session = TrainerApplication.getUnitsService().getLocale();
                                AppLogKt.debugTagged(LogTagNames.LOGIN_TAG, "Session expired new session string is - ***");
                            } else {
                                authResult.success = true;
                                authResult.metadataLoaded = true;
                                authResult.errorCode = 0;
                                AppLogKt.debugTagged(LogTagNames.LOGIN_TAG,"Using old session");
                            }
                        } catch (Exception ex) {
                            AppLogKt.errorTagged(LogTagNames.LOGIN_TAG,"Exception while trying to renew session data");
                            stackTrace = AppUtils.getStackTraceString(ex);
                            AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, String.format("details %s", stackTrace));

                        }
                    } else {
                        if (useSession) {
                            AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, String.format("Facebook connection using existing session (app session)"));
                            // An empty session triggers isSyncing and a fresh read of the session
                            // string; a failure is logged and the put request is still sent.
                            if (emptySession) {
                                try {
                                    lmsClient.isSyncing();
                                    session = TrainerApplication.getUnitsService().getLocale();
                                    AppLogKt.errorTagged(LogTagNames.LOGIN_TAG,"old session was empty or null trying again with new session ***");
                                } catch (Exception ex) {
                                    AppLogKt.errorTagged(LogTagNames.LOGIN_TAG,"Exception exception while trying to change credentials with new session");
                                    stackTrace = AppUtils.getStackTraceString(ex);
                                    AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, String.format("details %s", stackTrace));
                                }
                            }
                            authResult = lmsClient.createPutRequest(token, gcmId, session);
                        } else {
                            AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "Connecting to facebook, no session will acquire one during registration");
                            // Without an existing session, a delete request is sent with only the
                            // token and GCM id.
                            authResult = lmsClient.createDeleteRequest(token, gcmId);
                        }
                    }
                    AppLogKt.errorTagged(LogTagNames.LOGIN_TAG,
                            String.format("Login with facebook pass %s loginresponse error code %d loginresponse pull metadata %s", String.valueOf
                                    (authResult.success), authResult.errorCode, String.valueOf(authResult.metadataLoaded)));
                    // When the server returned a username, it becomes USER_NAME, PASSWORD is
                    // removed, and the account is updated with a null password.
                    if (authResult != null && authResult.loginData != null && authResult.loginData.username != null) {
                        AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, String.format("********************* user data %s ************************", String.valueOf
                                        (authResult.loginData.username)));
                        TrainerApplication.getPreferenceStore().putString(CacheKey.USER_NAME, authResult.loginData.username);
                        TrainerApplication.getPreferenceStore().remove(CacheKey.PASSWORD);
                        TrainerApplication.getUnitsService().updateAccount(authResult.loginData.username, null, false);
                    }
                    if (authResult.success && authResult.metadataLoaded) {
                        result = ResponseCode.OK;
                        lmsClient.fetchResponse();
                    } else if (authResult.success && !authResult.metadataLoaded) {
                        AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "Failed to pull metadata from server retrying");
                        try {
                            UnitProvider.getInstance().updateMetadata(authResult.loginData.metadataVersion, authResult.loginData.sessionId);
                            result = ResponseCode.OK;
                        } catch (Exception ex) {
                            AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "Failed to pull metadata from server");
                            result = ResponseCode.SYSTEM_ERROR;
                        }
                    } else {
                        // The guest flag is false here, so code 1 maps to ACCOUNT_EXISTS.
                        result = toLoginResult(authResult.errorCode, false);
                    }
                } catch (Exception ex) {
                    String details = AppUtils.getStackTraceString(ex);
                    AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, String.format("An exception occured after FB connection details are %s", details));
                }

                return result;
            }

            @Override
            protected void onPostExecute(ResponseCode result) {
                AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "Authenticated with LMS. LMS session id is ***");
                // On OK, both stored credential keys are removed before notifying. On failure, the
                // listener gets the response code.
                if (ResponseCode.OK.equals(result)) {
                    boolean emailRemoved = TrainerApplication.getPreferenceStore().remove(CacheKey.USER_NAME);
                    boolean passRemoved = TrainerApplication.getPreferenceStore().remove(CacheKey.PASSWORD);
                    AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "User email removed - " + emailRemoved + " Password removed - " + passRemoved);
                    notifyListener();
                } else if (listener != null) {
                    listener.onLoginFailed(result);
                }
                LoginManager.this.listener = null;
            }
        }.execute();
    }

    /**
     * Reads the persisted enum name and falls back to getDefaultAccountType when it is empty.
     * valueOf throws IllegalArgumentException for a name that matches no constant.
     */
    public static AccountType getAccountType() {
        String result = TrainerApplication.getPreferenceStore().getString(CacheKey.ACCOUNT_TYPE);
        if(TextUtils.isEmpty(result)) {
            return getDefaultAccountType();
        }
        return AccountType.valueOf(result);
    }

    /**
     * Returns NONE when there is no user, GUEST for a premium user, and NONE otherwise.
     */
    private static AccountType getDefaultAccountType() {
        User user = TrainerApplication.getUnitsService();
        if(user == null) {
            return AccountType.NONE;
        }
        if(user.isPremium()) {
            return AccountType.GUEST;
        }
        return AccountType.NONE;
    }

    /**
     * Checks connectivity and computes sessionExpired on a background thread, then picks the login
     * path on the UI thread. The expiry flag must be set before onPostExecute so that
     * loginWithStoredCredentials sees it.
     */
    private void runChecksAndLogin() {
        new AsyncTask<Void, Void, RegistrationError>() {

            RegistrationError error = RegistrationError.NONE;

            @Override
            protected RegistrationError doInBackground(Void... params) {
                boolean hasInternet = AppUtils.hasInternetConnection(activity);
                sessionExpired = LoginManager.isSessionExpired();
                if (!hasInternet) error = RegistrationError.NO_CONNECITIVITY;
                return error;
            }

            @Override
            protected void onPostExecute(RegistrationError result) {
                // Without internet the listener gets NO_CONNECITIVITY and is cleared, and no login
                // is attempted.
                if (!result.equals(RegistrationError.NONE)) {
                    if (listener != null) {
                        listener.onRegistrationFailed(result);
                        listener = null;
                    }
                    return;
                }
                // REAUTHENTICATE is a one-shot flag, removed before acting on it. Cached plans and
                // banners are dropped so that notifyListener reports them missing unless they are
                // fetched again. A full login then runs by account type, and email accounts reuse
                // the stored USER_NAME and PASSWORD.
                if (TrainerApplication.getPreferenceStore().getBooleanOrDefault(CacheKey.REAUTHENTICATE, false)) {
                    TrainerApplication.getPreferenceStore().remove(CacheKey.REAUTHENTICATE);
                    AppLogKt.debugTagged(LogTagNames.LOGIN_TAG,"runChecksAndLogin: reset plans & banners");
                    TrainerApplication.getPreferenceStore().remove(CacheKey.PURCHASE_PLANS);
                    TrainerApplication.getPreferenceStore().remove(CacheKey.BANNER_LIST_METADATA);
                    if (getAccountType() == AccountType.FACEBOOK) {
                        loginWithFacebook(listener);
                    } else if (AccountType.GUEST.equals(getAccountType())) {
                        loginWithDeviceId(listener);
                    } else {
                        loginWithEmail(TrainerApplication.getPreferenceStore().getString(CacheKey.USER_NAME),
                                TrainerApplication.getPreferenceStore().getString(CacheKey.PASSWORD), listener);
                    }
                } else if (sessionExpired) {
                    loginWithStoredCredentials();
                } else {
                    notifyListener();
                }
            }

            // Runs on the UI thread before doInBackground, so onLoginStarted precedes any result
            // callback.
            protected void onPreExecute() {
                if (listener != null) {
                    listener.onLoginStarted();
                }
            }
        }.execute();
    }

    /**
     * Rejects null and stores the enum name, which getAccountType reads back with valueOf.
     */
    public static void setAccountType(AccountType accountType) {
        NullGuard.requireNonNull(accountType);
        TrainerApplication.getPreferenceStore().putString(CacheKey.ACCOUNT_TYPE, accountType.name());
    }

    /**
     * Authenticates an email account and, on success, stores its credentials. Existing user data
     * is wiped only after the first request succeeds, so a rejected login leaves it intact.
     */
    private void registerEmail(final String userName, final String passWord) {
        new AsyncTask<Void, Void, ResponseCode>() {

            AuthResult authResult;
            ResponseCode result = ResponseCode.NO_DATA;
            String gcmId;
            boolean noConnection;

            @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
            @Override
            protected ResponseCode doInBackground(Void... params) {
                // Without internet the task returns NO_DATA at once; onPostExecute sees
                // noConnection and reports NO_CONNECITIVITY instead.
                if (!AppUtils.hasInternetConnection(activity)) {
                    noConnection = true;
                    return result;
                }
                try {
                    gcmId = getGcmId();
                    authResult = lmsClient.createGetRequest(userName, passWord, gcmId);
                    if (authResult.success) {
                        resetUserData(AccountType.EMAIL);
                        // The upload request uses the loginData from the first response, with the
                        // guest flag false.
                        authResult = lmsClient.createUploadRequest(authResult.loginData, userName, passWord, gcmId, false);
                        if (authResult.metadataLoaded) {
                            result = ResponseCode.OK;
                            lmsClient.fetchResponse();
                        } else {
                            // Falls back to one direct metadata update; if it throws, the result
                            // is SYSTEM_ERROR rather than OK.
                            AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "Failed to pull metadata from server retrying");
                            try
                            {
                                UnitProvider.getInstance().updateMetadata(authResult.loginData.metadataVersion, authResult.loginData.sessionId);
                                result = ResponseCode.OK;
                            } catch(Exception ex) {
                                AppLogKt.errorTagged(LogTagNames.LOGIN_TAG,"Failed to pull metadata from server");
                                result = ResponseCode.SYSTEM_ERROR;
                            }
                        }
                    } else {
                        result = toLoginResult(authResult.errorCode, false);
                    }
                } catch (Exception ex) {
                    String stacktr = AppUtils.getStackTraceString(ex);
                    AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, String.format("Exception during guest registration %s", stacktr));
                }
                return result;
            }

            @Override
            protected void onPostExecute(ResponseCode result) {
                if (noConnection) {
                    if (listener != null) {
                        listener.onRegistrationFailed(RegistrationError.NO_CONNECITIVITY);
                    }
                    listener = null;
                    return;
                }
                // Credentials and alias are written here, after resetUserData has cleared the
                // preference store in the background step, so they survive the wipe.
                if (ResponseCode.OK.equals(result)) {
                    TrainerApplication.getPreferenceStore().putString(CacheKey.USER_NAME, userName);
                    TrainerApplication.getPreferenceStore().putString(CacheKey.PASSWORD, passWord);
                    TrainerApplication.getAppConfig().setUserAlias(userName);
                    notifyListener();
                } else if (listener != null) {
                    listener.onLoginFailed(result);
                }
                listener = null;
            }

            protected void onPreExecute() {
                if (listener != null) {
                    listener.onLoginStarted();
                }
            }
        }.execute();
    }

    /**
     * Checks connectivity in the background and then starts the Facebook login. A token continues
     * in loginWithFacebookToken and a cancel informs the listener.
     */
    private void startFacebookLogin() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (!AppUtils.hasInternetConnection(activity)) {
                    // This callback runs from doInBackground, off the UI thread, and leaves the
                    // listener set.
                    if (listener != null) {
                        listener.onRegistrationFailed(RegistrationError.NO_CONNECITIVITY);
                    }
                    return null;
                }

                FacebookHelper.login(activity, new LoginCallback() {
                    @Override
                    public void onToken(String token) {
                        loginWithFacebookToken(token);
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onFacebookLoginCancelled();
                            listener = null;
                        }
                    }
                });

                return null;
            }

            protected void onPreExecute() {
                if (listener != null) {
                    listener.onLoginStarted();
                }
            }
        }.execute();
    }

    /**
     * Registers and logs in with the device id, which is used as both user name and password. The
     * previous data is wiped and the account type becomes GUEST before the login request.
     */
    private void registerGuest(final String deviceId) {
        AppLogKt.logMethodEntry(LogTagNames.LOGIN_TAG);

        new AsyncTask<Void, Void, ResponseCode>() {

            RegisterResult registrationResponse;
            ResponseCode result = ResponseCode.NO_DATA;
            AuthResult loginresponse;
            String gcmId;
            boolean noConnection;

            @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
            @Override
            protected ResponseCode doInBackground(Void... params) {
                if (!AppUtils.hasInternetConnection(activity)) {
                    noConnection = true;
                    return result;
                }
                try {
                    registrationResponse = lmsClient.getCachedRecord(deviceId);
                    if (registrationResponse.success) {
                        resetUserData(AccountType.GUEST);
                        // Forces the extraction flag false again after the reset, so stored
                        // content is extracted anew.
                        TrainerApplication.getPreferenceStore().putBooleanForKey("zip_file_extracted", false);
                        gcmId = getGcmId();
                        // The record from getCachedRecord is updated with the device id as both
                        // credentials and the flag true; the other alias registration paths pass
                        // false.
                        lmsClient.updateRecord(registrationResponse.registerData, deviceId, deviceId, true);
                        loginresponse = lmsClient.createPostRequest(deviceId, deviceId, gcmId);
                        AppLogKt.debugTagged(LogTagNames.LOGIN_TAG,"doInBackground: loginresponse.loginPass = " + loginresponse.success);
                        AppLogKt.debugTagged(LogTagNames.LOGIN_TAG,"doInBackground: loginresponse.response.ResultCode = " + loginresponse.loginData.resultCode);
                        if (loginresponse.success && loginresponse.metadataLoaded) {
                            result = ResponseCode.OK;
                            lmsClient.fetchResponse();
                        } else if (loginresponse.success && !loginresponse.metadataLoaded) {
                            AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "Failed to pull metadata from server retrying");
                            try {
                                UnitProvider.getInstance().updateMetadata(loginresponse.loginData.metadataVersion, loginresponse.loginData.sessionId);
                                result = ResponseCode.OK;
                            } catch (Exception ex) {
                                AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "Failed to pull metadata from server");
                                result = ResponseCode.SYSTEM_ERROR;
                            }
                        } else {
                            AppLogKt.debugTagged(LogTagNames.LOGIN_TAG,"doInBackground: Total fail notify user for cause");
                            result = toLoginResult(loginresponse.errorCode, false);
                        }
                    } else {
                        AppLogKt.debugTagged(LogTagNames.LOGIN_TAG,"doInBackground: registrationResponse.pass = false");
                        result = toLoginResult(registrationResponse.errorCode,false);
                    }
                } catch (Exception ex) {
                    String stacktr = AppUtils.getStackTraceString(ex);
                    AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, String.format("Exception during guest registration %s", stacktr));
                }
                AppLogKt.debugTagged(LogTagNames.LOGIN_TAG,"doInBackground: will return connectionResult = " + result.toString());
                return result;
            }

            @Override
            protected void onPostExecute(ResponseCode result) {
                if (noConnection) {
                    if (listener != null) {
                        listener.onRegistrationFailed(RegistrationError.NO_CONNECITIVITY);
                    }
                    listener = null;
                    return;
                }
                // On success the device id is stored as both USER_NAME and PASSWORD, and the alias
                // comes from the guest_user string resource.
                if (result == ResponseCode.OK) {
                    TrainerApplication.getPreferenceStore().putString(CacheKey.USER_NAME, deviceId);
                    TrainerApplication.getPreferenceStore().putString(CacheKey.PASSWORD, deviceId);
                    TrainerApplication.getAppConfig().setUserAlias(activity.getString(StringResources.guest_user));
                    notifyListener();
                } else if (listener != null && result != ResponseCode.LICENSE_EXPIRED) {
                    listener.onLoginFailed(result);
                }
                listener = null;
            }

            protected void onPreExecute() {
                AppLogKt.debugTagged(LogTagNames.LOGIN_TAG,"onPreExecute");
                if (listener != null) {
                    listener.onLoginStarted();
                }
            }
        }.execute();
    }

    /**
     * Converts a guest into a named account. It fetches the record with the current session string
     * from getLocale(), wipes data with type EMAIL, updates the record, then logs in with the new
     * credentials.
     */
    private void registerGuestWithAlias(final String alias, final String userName, final String passWord) {
        new AsyncTask<Void, Void, ResponseCode>() {

            RegisterResult registrationResponse;
            ResponseCode result = ResponseCode.NO_DATA;
            AuthResult loginresponse;
            String gcmId;
            boolean noConnection;
            String currentSession;

            @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
            @Override
            protected ResponseCode doInBackground(Void... params) {
                if (!AppUtils.hasInternetConnection(activity)) {
                    noConnection = true;
                    return result;
                }
                try {
                    currentSession = TrainerApplication.getUnitsService().getLocale();
                    // The current session string is passed along with the new user name and
                    // password.
                    registrationResponse = lmsClient.getCachedRecordFor(userName, passWord, currentSession);
                    if (registrationResponse.success) {
                        // Passing EMAIL means resetUserData still checks the old GUEST type for
                        // its wipe branch but leaves EMAIL as the stored type.
                        resetUserData(AccountType.EMAIL);
                        gcmId = getGcmId();
                        lmsClient.updateRecord(registrationResponse.registerData, userName, passWord, false);
                        loginresponse = lmsClient.createPostRequest(userName, passWord, gcmId);
                        if (loginresponse.success && loginresponse.metadataLoaded) {
                            result = ResponseCode.OK;
                            lmsClient.fetchResponse();
                        } else if (loginresponse.success && !loginresponse.metadataLoaded) {
                            AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "Failed to pull metadata from server retrying");
                            try
                            {
                                UnitProvider.getInstance().updateMetadata(loginresponse.loginData.metadataVersion, loginresponse.loginData.sessionId);
                                result = ResponseCode.OK;
                            } catch(Exception ex) {
                                AppLogKt.errorTagged(LogTagNames.LOGIN_TAG,"Failed to pull metadata from server");
                                result = ResponseCode.SYSTEM_ERROR;
                            }
                        } else {
                            result = toLoginResult(loginresponse.errorCode, false);
                        }
                    } else {
                        result = toLoginResult(registrationResponse.errorCode, false);
                    }
                } catch (Exception ex) {
                    String stacktr = AppUtils.getStackTraceString(ex);
                    AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, String.format("Exception during guest registration %s", stacktr));
                }
                return result;
            }

            @Override
            protected void onPostExecute(ResponseCode result) {
                if (noConnection) {
                    if (listener != null) {
                        listener.onRegistrationFailed(RegistrationError.NO_CONNECITIVITY);
                    }
                    listener = null;
                    return;
                }
                // On success the new credentials and the chosen alias are stored, after the
                // background wipe has already run.
                if (ResponseCode.OK.equals(result)) {
                    TrainerApplication.getPreferenceStore().putString(CacheKey.USER_NAME, userName);
                    TrainerApplication.getPreferenceStore().putString(CacheKey.PASSWORD, passWord);
                    AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, String.format("Will set the user alias to %s", alias));
                    TrainerApplication.getAppConfig().setUserAlias(alias);
                    notifyListener();
                } else if (listener != null && result != ResponseCode.LICENSE_EXPIRED) {
                    listener.onLoginFailed(result);
                }
                listener = null;
            }

            protected void onPreExecute() {
                if (listener != null) {
                    listener.onLoginStarted();
                }
            }
        }.execute();
    }

    /**
     * Same flow as registerGuestWithAlias but fetches the record with getRecord, without a session
     * string.
     */
    private void registerEmailWithAlias(final String alias, final String userName, final String passWord) {
        new AsyncTask<Void, Void, ResponseCode>() {

            RegisterResult registrationResponse;
            ResponseCode result = ResponseCode.NO_DATA;
            AuthResult loginresponse;
            String gcmId;
            boolean noConnection;

            @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
            @Override
            protected ResponseCode doInBackground(Void... params) {
                if (!AppUtils.hasInternetConnection(activity)) {
                    noConnection = true;
                    return result;
                }
                try {
                    registrationResponse = lmsClient.getRecord(userName, passWord);
                    if (registrationResponse.success) {
                        resetUserData(AccountType.EMAIL);
                        gcmId = getGcmId();
                        lmsClient.updateRecord(registrationResponse.registerData, userName, passWord, false);
                        loginresponse = lmsClient.createPostRequest(userName, passWord, gcmId);
                        if (loginresponse.success && loginresponse.metadataLoaded) {
                            result = ResponseCode.OK;
                            lmsClient.fetchResponse();
                        } else if (loginresponse.success && !loginresponse.metadataLoaded) {
                            AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "Failed to pull metadata from server retrying");
                            try
                            {
                                UnitProvider.getInstance().updateMetadata(loginresponse.loginData.metadataVersion, loginresponse.loginData.sessionId);
                                result = ResponseCode.OK;
                            } catch(Exception ex) {
                                AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "Failed to pull metadata from server");
                                result = ResponseCode.SYSTEM_ERROR;
                            }
                        } else {
                            result = toLoginResult(loginresponse.errorCode, false);
                        }
                    } else {
                        result = toLoginResult(registrationResponse.errorCode, false);
                    }
                } catch (Exception ex) {
                    String stacktr = AppUtils.getStackTraceString(ex);
                    AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, String.format("Exception during guest registration %s", stacktr));
                }
                return result;
            }

            @Override
            protected void onPostExecute(ResponseCode result) {
                if (noConnection) {
                    if (listener != null) {
                        listener.onRegistrationFailed(RegistrationError.NO_CONNECITIVITY);
                    }
                    listener = null;
                    return;
                }
                if (ResponseCode.OK.equals(result)) {
                    TrainerApplication.getPreferenceStore().putString(CacheKey.USER_NAME, userName);
                    TrainerApplication.getPreferenceStore().putString(CacheKey.PASSWORD, passWord);
                    TrainerApplication.getAppConfig().setUserAlias(alias);
                    notifyListener();
                } else if (listener != null && result != ResponseCode.LICENSE_EXPIRED) {
                    listener.onLoginFailed(result);
                }
                listener = null;
            }

            protected void onPreExecute() {
                if (listener != null) {
                    listener.onLoginStarted();
                }
            }
        }.execute();
    }

    /**
     * Clears every shared preferences file it finds, deletes the files, then clears three stores
     * again.
     */
    @SuppressWarnings("deprecation")
    private static void clearPreferences() {
        AppLogKt.infoTagged(LogTagNames.LOGIN_TAG,"Clearing shared prefernces directory");
        Context context = TrainerApplication.getInstance();
        // Builds the shared_prefs directory path from the parent of the app's files directory.
        File sharedPreferenceDir = new File(context.getFilesDir().getParent() + "/shared_prefs/");
        String[] preferences = sharedPreferenceDir.list();
        for (int i = 0; i < preferences.length; i++) {
            // Each file name minus .xml is the preference name; clearing through
            // getSharedPreferences also empties the in-memory instance.
            context.getSharedPreferences(preferences[i].replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
        try {
            // Waits one second between clearing and deleting; an interruption is ignored.
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
        }
        for (int i = 0; i < preferences.length; i++) {
            File file = new File(sharedPreferenceDir, preferences[i]);
            file.delete();
        }
        try {
            // Clears the default preferences and two named stores once more after the file
            // deletion; any exception is logged and swallowed.
            SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(context).edit();
            sp.clear();
            sp.commit();
            sp = context.getSharedPreferences("AlarmReceiver_SharedPreferences", Context.MODE_PRIVATE).edit();
            sp.clear();
            sp.commit();
            sp = context.getSharedPreferences("SP_APP_CONFIG", Context.MODE_PRIVATE).edit();
            sp.clear();
            sp.commit();
        } catch (Exception e) {
            AppLogKt.logErrorOccurred(LogTagNames.LOGIN_TAG);
        }
    }

    /**
     * Erases the previous user's data and then records the new account type. The steps stop
     * downloads, delete the profile photo, clear the database, zero the sync time and sentence
     * counter, and reinitialize counters.
     */
    public static void resetUserData(AccountType type) {
        AppLogKt.debugTagged("SP_ST Login","Resetting user older data, previous account type is " + getAccountType());
        TrainerApplication.getPreferenceStore().putBooleanForKey("zip_file_extracted", false);
        TrainerApplication.getDownloaderService().stop();
        TrainerApplication.getDownloaderService().reset();
        deleteUserPhoto(TrainerApplication.getAppConfig().getProfileImagePath());
        TrainerApplication.clearDatabase();
        Context context = TrainerApplication.getInstance();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("LAST_SYNC_TIME_KEY", 0);
        edit.putInt("sentence_counter", 0);
        edit.commit();
        // Logs out of Facebook unless the new account is itself a Facebook one.
        if (type != AccountType.FACEBOOK) {
            FacebookHelper.logout();
        }
        TrainerApplication.initCounters();
        // getAccountType still returns the previous type here, because setAccountType runs last,
        // so the wipe branch follows the old account rather than the new one.
        if (getAccountType() == AccountType.GUEST) {
            AppLogKt.infoTagged(LogTagNames.LOGIN_TAG, "User is guest. Erasing all the previous data");
            // The guest path clears the account fields, sets the user id to -1, and clears unit
            // data and the training cache, but keeps the preference files.
            TrainerApplication.getUnitsService().updateAccount(null, null, true);
            TrainerApplication.getUnitsService().setUserId((long) -1);
            TrainerApplication.getAppConfig().setUserAlias(null);
            TrainerApplication.getUnitDataSource().clearAll();
            TrainerApplication.getTrainingSession().clearCache(TrainerApplication.getInstance());
        } else {
            AppLogKt.infoTagged(LogTagNames.LOGIN_TAG, "User is not guest. Resetting related data");
            TrainerApplication.getPreferenceStore().clear();
            // clearPreferences also clears the default shared preferences, so the sync time and
            // counter written above are removed again in this branch.
            LoginManager.clearPreferences();
        }
        // Runs after every wipe, so the new account type is never erased by the clearing steps
        // above.
        LoginManager.setAccountType(type);
    }

    /**
     * Ignores null or blank paths and logs whether the delete succeeded or the file was absent.
     */
    private static void deleteUserPhoto(String usrimg) {
        if (usrimg != null && usrimg.trim().length() > 0) {
            File f = new File(usrimg);
            if (f.exists()) {
                boolean result = f.delete();
                AppLogKt.debugTagged(LogTagNames.LOGIN_TAG,"Erasing user photo ended with a result of - " + String.valueOf(result));

            } else {
                AppLogKt.debugTagged(LogTagNames.LOGIN_TAG,"User path was " + usrimg + " (i. e. not empty) but the file does not exist.");
            }
        }
    }

    /**
     * Initializes the training session, then sends exactly one outcome: completed, banners
     * missing, or plans missing. Banners take precedence when both are missing, and the listener
     * is not cleared here; callers do that.
     */
    private void notifyListener() {
        TrainerApplication.getTrainingSession().initialize(activity.getApplicationContext());
        boolean hasBanners = hasBanners();
        boolean hasPlans = hasPurchasePlans();
        if(hasBanners && hasPlans) {
            AppLogKt.infoTagged(LogTagNames.LOGIN_TAG, "Has both banners and purchase plans notifing the listener on success");
            if (listener != null) listener.onLoginCompleted();
        }
        else {
            if(!hasBanners) {
                AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "Missing banners");
                if (listener != null) listener.onBannersMissing();
            }
            else {
                AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "Missing purchase plans");
                if (listener != null) listener.onPurchasePlansMissing();
            }
        }
    }

    /**
     * Maps an LMS error code to a ResponseCode, and a null code to NO_DATA. Code 1 means OK for
     * guest logins and ACCOUNT_EXISTS otherwise. For example, 10001 gives TOO_MANY_DEVICES and an
     * unlisted code such as 7 gives OTHER.
     */
    private ResponseCode toLoginResult(Integer result, boolean isGuestLogin) {
        ResponseCode connectionResult = ResponseCode.NO_DATA;
        if (result != null) {
            AppLogKt.debugTagged(LogTagNames.LOGIN_TAG,"getConnectionResultFromCode: " + result.toString());
            switch (result) {
                case 0:
                    connectionResult = ResponseCode.OK;
                    break;
                case 1:
                    if (isGuestLogin) connectionResult = ResponseCode.OK;
                    else connectionResult = ResponseCode.ACCOUNT_EXISTS;
                    break;
                case 2:
                    connectionResult = ResponseCode.USERNAME_PASSWORD_MISMATCH;
                    break;
                case 3:
                    connectionResult = ResponseCode.LICENSE_EXPIRED;
                    break;
                case 4:
                    connectionResult = ResponseCode.ACCOUNT_EXISTS;
                    break;
                case 20:
                    connectionResult = ResponseCode.LICENSE_EXPIRED;
                    break;
                case 10001:
                    connectionResult = ResponseCode.TOO_MANY_DEVICES;
                    break;
                case -1:
                    connectionResult = ResponseCode.SYSTEM_ERROR;
                    break;
                default:
                    connectionResult = ResponseCode.OTHER;
                    break;
            }
        }
        return connectionResult;
    }

    /**
     * Marks the instance as initializing a session, which affects later Facebook token logins,
     * then runs the checks that choose the login path.
     */
    public void startSessionLogin(OnboardingListener l) {
        this.listener = l;
        this.initSession = true;
        runChecksAndLogin();
    }

    /**
     * True for any persisted or default type other than NONE, including a premium user with no
     * stored type.
     */
    public boolean isLoggedIn() {
        return getAccountType() != AccountType.NONE;
    }

    /**
     * Marks the session as empty before starting the Facebook flow.
     */
    public void loginWithFacebook(OnboardingListener l) {
        AppLogKt.errorTagged(LogTagNames.LOGIN_TAG,"ENTER: loginFbUser");
        this.emptySession = true;
        this.listener = l;
        startFacebookLogin();
    }

    public void loginWithEmail(final String userName, final String passWord, OnboardingListener l) {
        this.listener = l;
        registerEmail(userName, passWord);
    }

    /**
     * The hosting activity passes its results here so FacebookHelper can complete the login and
     * call the token or cancel callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogKt.errorTagged(LogTagNames.LOGIN_TAG,"onActivityResult called");
        FacebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the Facebook flow. When the current account is GUEST, it first enables session reuse
     * and records the session string, marking it empty when blank.
     */
    public void loginAsGuest(OnboardingListener l) {
        this.listener = l;
        if (getAccountType() == AccountType.GUEST) {
            this.useSession = true;
            this.session = TrainerApplication.getUnitsService().getLocale();
            if (session == null || session.trim().length() < 1) {
                this.emptySession = true;
            }
        }
        startFacebookLogin();
    }

    /**
     * Uses the platform device id as the guest credential.
     */
    public void loginWithDeviceId(OnboardingListener l) {
        this.listener = l;
        String deviceId = TrainerApplication.getPlatformInfo().getDeviceId();
        registerGuest(deviceId);
    }

    /**
     * The current account type decides the path: guests keep their session through
     * registerGuestWithAlias, and all other types use registerEmailWithAlias.
     */
    public void registerAccount(String alias, String userName, String passWord, OnboardingListener l) {
        this.listener = l;
        if (getAccountType() == AccountType.GUEST) {
            registerGuestWithAlias(alias, userName, passWord);
        } else {
            registerEmailWithAlias(alias, userName, passWord);
        }
    }

    /**
     * Stops the profile tracking that FacebookHelper runs.
     */
    public void stopFacebookTracking() {
        AppLogKt.logMethodEntry(LogTagNames.FACEBOOK_TAG);
        FacebookHelper.stopProfileTracking();
    }
}
