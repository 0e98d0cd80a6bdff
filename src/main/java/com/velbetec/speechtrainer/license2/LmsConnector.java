/*
 * Connects the app to a remote learning-management server: it signs users in by password or
 * Facebook, registers them, changes credentials, fetches license and unit metadata, and copies
 * results into the shared User returned by getAccount. Instance fields hold caller-supplied
 * overrides (username, password, Facebook ID, device key) and state from the last sign-in
 * (language list, current language, session response, units metadata). ensureSessionExists is the
 * central sign-in path; isSyncing and isLoggedIn wrap it, and server calls that fail with code 12
 * or 18 clear the account cache, call isSyncing to sign in again and retry once. Methods returning
 * AuthResult or RegisterResult turn exceptions from their server calls into error codes (-2 XML
 * parse, -3 I/O, -4 other, else the server's code), while the others let them propagate.
 */
package com.velbetec.speechtrainer.license2;

import android.content.Context;
import android.text.TextUtils;

import app.telemetry.Logger;
import app.log.tags.AppLogKt;
import app.log.tags.LogTagNames;
import app.purchase.AuthRequests;
import app.purchase.AuthRequests.AuthResponse;
import app.purchase.CredentialRequests;
import app.purchase.CredentialRequests.CredentialResponse;
import app.purchase.LicenseRequests;
import app.purchase.LicenseRequests.LicenseResponse;
import app.purchase.LmsException;
import app.purchase.UnitApi;
import app.purchase.UnitApi.UnitUrlParser;
import app.purchase.UnitApi.UnitsMetadataParser;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.storage.cache.CacheKey;
import com.velbetec.speechtrainer.strings.LocalizedStrings;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.user.User;
import com.velbetec.speechtrainer.util.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

public class LmsConnector implements SyncApi {

    /**
     * Current language. It is taken from the languages list after a sign-in, and getToken returns
     * it, storing "en" first if it is still null.
     */
    private String language = null;

    /**
     * Set only by setServerUrl and read only by ensureSessionExists when the account's login
     * provider is FACEBOOK.
     */
    private String facebookId = null;

    /**
     * Device key sent with every sign-in request from ensureSessionExists; setToken replaces it,
     * and applyLoginResult and the Facebook sign-in methods call setToken.
     */
    private String deviceKey = null;

    /**
     * Overrides set by setCredentials. When non-empty, resolveUsername and resolvePassword prefer
     * them over the values cached on the account.
     */
    private String username = null;
    private String password = null;

    /**
     * Language list from the last sign-in or from the account's unit names. The sign-in paths
     * never leave it empty: an empty list gets "" appended, so get(0) always succeeds.
     * getPendingReports loads it lazily.
     */
    private ArrayList<String> languages = null;

    /**
     * Last response stored by ensureSessionExists. applyLoginResult does not write it, so
     * responses from createPostRequest and the Facebook methods never land here.
     */
    private AuthResponse sessionData;
    /**
     * Written by encodeUrl and getServerUrl. getVersion reads shopXml from it, so getVersion needs
     * one of those calls to have succeeded first, or it throws NullPointerException.
     */
    private UnitsMetadataParser metadata;
    /**
     * Created by initialize. addListener, removeListener and clearCache do nothing while it is
     * null.
     */
    private SyncTask syncTask;

    /**
     * Tries to sign into LMS with username/password stored in preferences.
     * 
     * @param doAuthenticateAnyhow
     *            If <code>true</code>, authentication is performed even if these is a cached session ID.
     * @return <code>true</code> if a session exists or sign-in succeeded; <code>false</code> otherwise.
     */
    private boolean ensureSessionExists(boolean doAuthenticateAnyhow) throws LmsException, IOException, SAXException {
        // There are two branches. When not forced and the account already holds a session
        // (non-empty getLocale, which this class passes to server calls as the session), it only
        // picks a language. Otherwise it signs in over the network and copies the response onto
        // the account. It returns false only when a password sign-in has no username; server and
        // parse failures propagate as exceptions.
        Logger.debug(LogTagNames.LOGIN_TAG, "ENTER: ensureLmsSessionIdExists, doAuthenticateAnyhow==" + doAuthenticateAnyhow);
        // Position in languages chosen on the cached-session branch; the sign-in branch always
        // uses 0.
        int index = 0;

        // Both values resolve to "" when neither an override nor a cached value exists. Only an
        // empty username stops the sign-in; an empty password is still sent.
        String username = resolveUsername();
        String password = resolvePassword();

        User user = getAccount();

        // The assignment inside the condition stores the account's unit-name list in the languages
        // field. If that list is empty, the else branch appends "" to the very list just stored.
        if (!doAuthenticateAnyhow && !TextUtils.isEmpty(user.getLocale())) {
            // Cached session: prefer "en" among the known languages, else take the last one.
            if (TrainerApplication.getPlatformInfo().getLevel() >= 15 && (languages = user.getUnitNames()).size() != 0) {
                // Scans for "en". For ["de","en","fr"] it stops at index 1. For ["de","fr"] it
                // runs to 2, which equals the size, so the next check falls back to index 1, the
                // last entry.
                while (index < languages.size() && !languages.get(index).equals("en")) {
                    index++;
                }
                if (index == languages.size()) {
                    index = languages.size() - 1;
                }
            } else {
                if (languages == null) {
                    languages = new ArrayList<String>();
                }
                languages.add("");
            }
            language = languages.get(index);
            // we are doing it to init base translator language
            LocalizedStrings.initLanguages();
        } else {

            // For a FACEBOOK account, the stored facebookId and the account's current getLocale
            // value go to the server. Other accounts send the resolved username and password.
            AuthResponse loginResult;
            if (User.LoginProvider.FACEBOOK == user.getLoginProvider()) {
                loginResult = AuthRequests.authenticateWithFacebook(facebookId, user.getLocale(), deviceKey);
            } else { // Do regular authentication.
                // Returns without any network call; this is the only false result of the method.
                if (TextUtils.isEmpty(username)) {
                    AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "No username found in locally! Can't sign-into LMS.");
                    return false;
                }
                AppLogKt.infoTagged(LogTagNames.LOGIN_TAG, "Authenticating with user '" + username + "' and password ...");
                loginResult = AuthRequests.authenticateWithRegId(username, password, deviceKey);
            }
            // Reached only when the request returned. A thrown exception propagates and leaves the
            // previous sessionData in place.
            sessionData = loginResult;

            AppLogKt.infoTagged(LogTagNames.LOGIN_TAG, "ensureAuthenticatedForLmsSessionId: got session id");

            // On platform level 15 or higher, the server's supportedLanguages list is used and ""
            // is appended to it directly when it is empty. Lower levels always get [""].
            if (TrainerApplication.getPlatformInfo().getLevel() >= 15) {
                languages = sessionData.supportedLanguages;
                if (languages.size() == 0) {
                    languages.add("");
                }
            } else {
                languages = new ArrayList<String>();
                languages.add("");
            }
            // Persisting the list lets a later cached-session call choose a language without
            // signing in.
            user.setUnitNames(languages);

            language = languages.get(0);
            user.setAccessToken(sessionData.adProvider);
            user.saveCredentials(sessionData.sessionId, sessionData.remoteResourceKey, sessionData.remoteResourceSignature);
            // Shifts the server's expiry onto the device clock by adding the remaining time to the
            // current time. Example: expiry 10:00, server time 09:00 gives a stored value of now +
            // 3,600,000 ms. When the expiry is not later than the server time, the stored value is
            // left unchanged.
            long licenseExpirationTime = LicenseRequests.parseExpirationDate(sessionData.licenseExpiration);
            long serverTime = LicenseRequests.parseExpirationDate(sessionData.serverUtcTime);

            if (licenseExpirationTime > serverTime) {
                long expirationTime = System.currentTimeMillis() + (licenseExpirationTime - serverTime);
                user.setUserId(expirationTime);
            }

            // Server name, if provided in sign-in, may differ from original.
            if (!TextUtils.isEmpty(sessionData.username) && !sessionData.username.equals(user.getLastName())) {
                user.updateAccount(sessionData.username, password, false);
            }
            UnitProvider.getInstance().onMetadataChanged(sessionData.metadataVersion);


            // Per the log line, codes 3 and 20 mean the license expired; the account is synced in
            // that case.
            if (sessionData.resultCode == 3 || sessionData.resultCode == 20) {
                AppLogKt.infoTagged(LogTagNames.LOGIN_TAG, "ensureLmsSessionIdExists: license expired");
                user.sync();
            }

            // A non-empty server signature that differs from the account's getFirstName triggers a
            // sync followed by a license fetch through fetchResponse.
            if (!TextUtils.isEmpty(sessionData.licenseSignature) && !sessionData.licenseSignature.equals(user.getFirstName())) {
                AppLogKt.infoTagged(LogTagNames.LOGIN_TAG,
                        "ensureLmsSessionIdExists: license signature changed: mine=" + user.getFirstName() + " remote="
                                + sessionData.licenseSignature);
                user.sync();
                try {
                    LicenseResponse licenseResult = fetchResponse();
                    Logger.debug(LogTagNames.LOGIN_TAG, "ensureLmsSessionIdExists: got an updated license, trial=%b" + licenseResult.trial);
                } catch (LmsException e) {
                    // On codes 12 and 18 the account cache is cleared, and isSyncing re-enters
                    // this method with doAuthenticateAnyhow false before the license is fetched
                    // again. Exceptions from the re-entry or from the second fetch propagate; any
                    // other code is rethrown.
                    if (e.getErrorCode() == 12 || e.getErrorCode() == 18) {
                        Logger.warning(LogTagNames.LOGIN_TAG, "My session ID is invalid! I'll try to aquire a new one...");
                        user.clearCache(); // This clears the session.
                        isSyncing(); // Will sign in again.

                        LicenseResponse licenseResult = fetchResponse();
                        Logger.debug(LogTagNames.LOGIN_TAG, "ensureLmsSessionIdExists: got an updated license, trial=%b" + licenseResult.trial);

                    } else {
                        throw e;
                    }
                }
            }
        }
        // Both the cached-session branch and a completed sign-in end here.
        return true;
    }

    /**
     * Gets a reference to the object that represents local user's account information.
     * 
     * @return The local user's account information. <code>null</code> if there is no {@link SyncApi} or it has no user data.
     */
    private static User getUserData() {
        // Static, so callers need no connector. It reaches the account through the application's
        // current training session, which may be a different SyncApi instance from this one, and
        // returns null, with a debug log, when the session or its user is missing.
        SyncApi trainingSession = TrainerApplication.getTrainingSession();
        if (trainingSession != null) {
            User user = trainingSession.getAccount();
            if (user != null) {
                return user;
            } else {
                Logger.debug("SP_ST LmsCnct", "No LMS user-data instance!");
            }
        } else {
            Logger.debug("SP_ST LmsCnct", "No LMS connector instance!");
        }
        return null;
    }

    /**
     * Checks if SIP and Login-token are available.
     * 
     * @return <code>true</code> if SIP and session-ID are available; <code>false</code> otherwise.
     */
    public static boolean isSipAvailable() {
        // Returns true only when the account has a non-empty getDisplayName (the token, per the
        // log) and a non-empty getLocale (the session, per the log). Each missing value produces
        // its own warning.
        User user = getUserData();
        if (user == null) {
            return false;
        }
        if (!TextUtils.isEmpty(user.getDisplayName())) {
            if (!TextUtils.isEmpty(user.getLocale())) {
                return true;
            } else {
                Logger.warning("SP_ST LmsCnct", "User's session has expired! Will not be albe to use SIP.");
            }
        } else {
            Logger.warning("SP_ST LmsCnct", "User does not have a SIP authentication token! Will not be able to use SIP!");
        }
        return false;
    }

    /**
     * True only when the server answers with result code 0. Any exception, including a null
     * response, is swallowed and gives false, so a network failure looks the same as rejected
     * credentials. getCachedRecordFor treats true as "user already exists".
     */
    private boolean checkCredentials(final String username, final String password) {
        boolean exists = false;
        try {
            if (AuthRequests.authenticate(username, password).resultCode == 0) {
                exists = true;
            }
        } catch (Exception ex) {
        }

        return exists;
    }

    /**
     * The cached password is read from the account's getUserName. Example: override null and
     * cached "abc" give "abc"; override "xyz" wins over any cached value.
     */
    private String resolvePassword() {
        final String passOverride = this.password;

        final User user = getAccount();
        final String password = user.getUserName();

        if (TextUtils.isEmpty(passOverride) && TextUtils.isEmpty(password)) {
            AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "Both `current` and `cached` password are empty");
            return "";
        }
        return (TextUtils.isEmpty(passOverride) ? password : passOverride);
    }

    /**
     * Same rule as resolvePassword, with the cached username read from the account's getLastName.
     */
    private String resolveUsername() {
        final String nameOverride = this.username;

        final User user = getAccount();
        final String username = user.getLastName();

        if (TextUtils.isEmpty(nameOverride) && TextUtils.isEmpty(username)) {
            AppLogKt.errorTagged(LogTagNames.LOGIN_TAG, "Both `current` and `cached` username are empty");
            return "";
        }
        return (TextUtils.isEmpty(nameOverride) ? username : nameOverride);
    }

    /**
     * Applies a sign-in response obtained by another method, after metadata has loaded. Unlike the
     * sign-in branch of ensureSessionExists, it stores the device token first and also writes the
     * expiry to preferences. It does not keep the response in sessionData, rename the account or
     * notify UnitProvider. A signature mismatch only syncs and does not fetch a license.
     */
    private void applyLoginResult(AuthResponse response, String deviceToken, boolean cache) {

        setToken(deviceToken);

        // Same language rule as in ensureSessionExists: use the server list on level 15 or higher,
        // and never leave the list empty.
        if (TrainerApplication.getPlatformInfo().getLevel() >= 15) {
            languages = response.supportedLanguages;
            if (languages.size() == 0) {
                languages.add("");
            }
        } else {
            languages = new ArrayList<String>();
            languages.add("");
        }

        getAccount().setUnitNames(languages);

        language = languages.get(0);
        getAccount().setAccessToken(response.adProvider);
        getAccount().saveCredentials(response.sessionId, response.remoteResourceKey, response.remoteResourceSignature);

        long licenseExpirationTime = LicenseRequests.parseExpirationDate(response.licenseExpiration);
        long serverTime = LicenseRequests.parseExpirationDate(response.serverUtcTime);
        // Computed every time but stored, on the account and under SESSION_EXPIRATION_MILLIS, only
        // when the expiry is later than the server time. Example: a 2-hour gap gives now +
        // 7,200,000.
        long expirationTime = System.currentTimeMillis() + (licenseExpirationTime - serverTime);

        if (licenseExpirationTime > serverTime) {
            getAccount().setUserId(expirationTime);
            TrainerApplication.getPreferenceStore().putLong(CacheKey.SESSION_EXPIRATION_MILLIS, expirationTime);
        }
        AppLogKt.infoTagged("SP_ST LmsCnct", "Got session id");

        // Codes 3 and 20 force a sync here too.
        if (response.resultCode == 3 || response.resultCode == 20) {
            getAccount().sync();
        }

        // Account signature has changed, I need to apply the changes
        String mySignature = getAccount().getFirstName();
        // Unlike ensureSessionExists, this also requires the local signature to be non-empty, so
        // an account with no signature yet is not synced on this path.
        if (!TextUtils.isEmpty(response.licenseSignature) && !TextUtils.isEmpty(mySignature)
                && !response.licenseSignature.equals(mySignature)) {
            getAccount().sync();// force the sync
        }
    }

    /**
     * Checks the license expiration date against the current time.
     * 
     * @param licenseExpirationDate
     *            The expiration date
     * @return <code>TRUE</code> if the expiration date has passed, <code>FALSE</code> otherwise.
     */
    public static boolean isLicenseValid(long licenseExpirationDate) {
        // Returns true once the application's uptime clock reads more than the given value.
        // fetchResponse goes on to the server only in that case. Example: value 5,000 and clock
        // 6,000 give true; a stored value of 0 gives true whenever the clock is above 0.
        long now = TrainerApplication.getUptimeMillis();
        long expirationDate = licenseExpirationDate;
        return now > expirationDate;
    }

    /**
     * Outcome of a registration or credential change. errorCode starts at -4 and success at false,
     * so a path that never sets them reports a general failure.
     */
    public static class RegisterResult {

        public int errorCode = -4;
        public boolean success = false;
        public CredentialResponse registerData = null;
    }

    /**
     * Outcome of a sign-in. success can be true while errorCode holds a server code such as 3, or
     * an error from a failed metadata load. metadataLoaded decides whether callers ran
     * applyLoginResult.
     */
    public static class AuthResult {

        public boolean success = false;
        public boolean metadataLoaded = false;
        public int errorCode = -4;
        public AuthResponse loginData = null;
    }

    @Override
    public void updateRecord(CredentialResponse credentials, String username, String password, boolean isFacebook) {
        // Non-empty values from the server response win, otherwise the arguments are used. When
        // the response supplies no value, username and password must be non-null, because equals
        // is called on them.
        String newUsername;
        if (credentials != null && credentials.username != null && !TextUtils.isEmpty(credentials.username)) {
            newUsername = credentials.username;
        } else {
            newUsername = username;
        }
        if (!newUsername.equals(username)) {
            username = newUsername;
        }

        String newPassword;
        if (credentials != null && credentials.password != null && !TextUtils.isEmpty(credentials.password)) {
            newPassword = credentials.password;
        } else {
            newPassword = password;
        }
        if (!newPassword.equals(password)) {
            password = newPassword;
        }

      // The chosen pair is written in three places: preferences, the override fields used by later
      // sign-ins, and the account.
      TrainerApplication.getPreferenceStore().putString(CacheKey.USER_NAME, username);
      TrainerApplication.getPreferenceStore().putString(CacheKey.PASSWORD, password);
      setCredentials(username, password);
      getAccount().updateAccount(username, password, isFacebook);
    }

    @Override
    public User getAccount() {
        // Looked up on every call instead of cached, so each use sees whatever User the
        // application currently returns.
        return TrainerApplication.getUnitsService();
    }

    @Override
    public AuthResult createGetRequest(String username, String password, String deviceToken) {

        // Plain password sign-in with no side effects on the account. success means only that the
        // request returned a response, whatever its resultCode; createPostRequest checks the code.
        AuthResult error = new AuthResult();
        AppLogKt.infoTagged("SP_ST LmsCnct", "Started authenticating with email " + username + " and password");

        try {
            error.loginData = AuthRequests.authenticateWithRegId(username, password, deviceToken);
            error.success = true;
            return error;
        } catch (LmsException e) {
            error.errorCode = e.getErrorCode();
            Logger.error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to parse the xml response for login");
        } catch (SAXException e) {
            error.errorCode = -2;
            Logger.error("SP_ST LmsCnct", "SAXException while trying to parse the xml response for login");
        } catch (IOException e) {
            error.errorCode = -3;
            Logger.error("SP_ST LmsCnct", "IOException while trying to login user");
        } catch (Exception e) {
            error.errorCode = -4;
            Logger.error("SP_ST LmsCnct", "General exception while trying to login");
        }
        return error;
    }

    @Override
    public ArrayList<String> getPendingReports() {
        // Loads the account's unit names on the first call when no sign-in has set the list. The
        // field itself is returned, so callers share the same list object.
        if (languages == null) {
            languages = TrainerApplication.getUnitsService().getUnitNames();
        }
        return languages;
    }

    @Override
    public String encodeUrl(String url) throws UnsupportedEncodingException, MalformedURLException, ProtocolException, LmsException, SAXException {
        // The url argument goes where other callers pass the session. The result is cached in
        // metadata for getVersion, and exceptions propagate with no session retry.
        metadata = UnitApi.listUnitsMetadata(url);
        return metadata.unitsMetadataXml;
    }

    @Override
    public String getToken() {
        // Defaults to "en" and stores it, so later calls return the same value until a sign-in
        // replaces it.
        if (language == null) {
            language = "en";
        }
        return language;
    }

    @Override
    public LicenseResponse fetchResponse() throws LmsException, IOException, SAXException {
        // Nothing to do until the current license has expired
        long expirationTime = getAccount().getUserId();
        if (!isLicenseValid(expirationTime)) {
            return null;
        }
        AppLogKt.infoTagged(LogTagNames.LICENSE_TAG, "License is invalid (expiration time: " + expirationTime + ", while now it is "
                + System.currentTimeMillis() + "). Retreiving new license...");
        if (!isSyncing()) { // Verifies that the user is logged-in.
            return null;
        }
        AppLogKt.infoTagged(LogTagNames.LICENSE_TAG, "Requesting license data....");
        LicenseResponse licenseResponse;
        // The account's getLocale value is sent as the session. This call has no 12/18 retry, so
        // its exceptions reach the caller.
        licenseResponse = LicenseRequests.fetchLicense(getAccount().getLocale());
        if (licenseResponse.resultCode == 0) {
            AppLogKt.infoTagged(LogTagNames.LICENSE_TAG,
                    "License Data Acquired with: \n" +
                            "Expiration Time: " + licenseResponse.expirationUtcTime + "\n" +
                            "Number Of Units: " + String.valueOf(licenseResponse.unitIds.length) + "\n" +
                            "Is Trial License: " + String.valueOf(licenseResponse.trial));
            // Only a result code of 0 replaces the local license data (signature, expiry, units,
            // trial flag, categories, subscriptions).
            getAccount().updateProgress(licenseResponse.signature, licenseResponse.expirationUtcTime, licenseResponse.unitIds, licenseResponse.trial, licenseResponse.categoryIds,
                    licenseResponse.subscriptions);
        } else {
            // Code 20 marks the account SUBSCRIPTION and code 3 marks it REGULAR. Any other
            // non-zero code changes no account type, but every non-zero code stores the response's
            // subscriptions.
            if (licenseResponse.resultCode == 20) {
                User user = getAccount();
                AppLogKt.infoTagged(LogTagNames.LICENSE_TAG, "License For Subscription Expired");
                user.setAccountType(User.AccountType.SUBSCRIPTION);

            } else if (licenseResponse.resultCode == 3) {
                User user = getAccount();
                AppLogKt.infoTagged(LogTagNames.LICENSE_TAG, "License Expired");
                user.setAccountType(User.AccountType.REGULAR);
            }
            getAccount().setCompletionMap(licenseResponse.subscriptions);
        }
        // The response is returned even when resultCode is non-zero, so callers must check it.
        return licenseResponse;
    }
    
    /**
     * Registers the user with the specified name and password.
     *
     * @param username
     *            A user name that uniquely identify this user.
     * @param password
     *            The user-specified password.
     * @param isActive
     *            Passed on when the account is updated.
     */
    @Override
    public CredentialResponse createRecord(String username, String password, String appSecret, boolean isActive)
            throws UnsupportedEncodingException, MalformedURLException, ProtocolException, LmsException, SAXException {
        // Unlike getRecord, exceptions propagate, and the account is updated with the server's
        // username and password without checking resultCode.
        CredentialResponse res;
        AppLogKt.infoTagged("SP_ST LmsCnct",
                "I'll try to register with IMEI " + TrainerApplication.getPlatformInfo().getDeviceId() + " and username " + username + "...");
        res = CredentialRequests.registerUser(username, password, appSecret);
        String newUsername = res.username;
        String newPassword = res.password;

        getAccount().updateAccount(newUsername, newPassword, isActive);
        return res;
    }

    @Override
    public AuthResult createPostRequest(String username, String password, String deviceToken) {
        AppLogKt.infoTagged("SP_ST LmsCnct", "Started logging in with email " + username + "and password");

        // Runs a plain sign-in first. Metadata is refreshed only for a response with result code
        // 0, 1 or 3.
        AuthResult error = createGetRequest(username, password, deviceToken);

        if (error.success && error.loginData != null
                && (error.loginData.resultCode == 0 || error.loginData.resultCode == 1 || error.loginData.resultCode == 3)) {
            try {
                // The new session ID comes straight from the response, because the account has not
                // stored it yet; applyLoginResult saves it only after this step succeeds.
                UnitProvider.getInstance().updateMetadata(error.loginData.metadataVersion, error.loginData.sessionId);
                error.metadataLoaded = true;
            } catch (LmsException e) {
                error.errorCode = e.getErrorCode();
                Logger.error("SP_ST LmsCnct",
                        "FailedLmsServiceCallException exception while trying to pull new metadata after login.\n Details: "
                                + AppUtils.getStackTraceString(e));
            } catch (SAXException e) {
                error.errorCode = -2;
                Logger.error("SP_ST LmsCnct",
                        "Parsing exception while trying to parse new metadata from LMS.\n Details: " + AppUtils.getStackTraceString(e));
            } catch (IOException e) {
                error.errorCode = -3;
                Logger.error("SP_ST LmsCnct",
                        "IOException while trying to parse new metadata from LMS.\nDetails: " + AppUtils.getStackTraceString(e));
            } catch (Exception e) {
                error.errorCode = -4;
                Logger.error("SP_ST LmsCnct",
                        "General exception while trying to parse new metadata from LMS.\n Details: " + AppUtils.getStackTraceString(e));
            }
            // When the metadata load fails, success stays true from the sign-in but errorCode
            // holds the failure, and no token, session or license data is stored.
            if (error.metadataLoaded) {
                applyLoginResult(error.loginData, deviceToken, false);
                return error;
            }
        }
        return error;
    }

    @Override
    public String getServerUrl() throws LmsException, IOException, SAXException {
        try {
            // Fetches metadata for the current session, with one retry after re-sign-in on codes
            // 12 and 18. Exceptions from the retry, and any other code, propagate.
            metadata = UnitApi.listUnitsMetadata(getAccount().getLocale());
        } catch (LmsException e) {
            if (e.getErrorCode() == 12 || e.getErrorCode() == 18) {
                Logger.warning("SP_ST LmsCnct", "My session ID is invalid! I'll try to aquire a new one...");
                getAccount().clearCache(); // This clears the session.
                isSyncing(); // Will sign in again.
                // Try again.
                metadata = UnitApi.listUnitsMetadata(getAccount().getLocale());
            } else {
                throw e;
            }
        }
        return metadata.unitsMetadataXml;
    }

    @Override
    public void initialize(Context context) {
        // Each call creates and runs a new SyncTask and replaces the field. Listeners added before
        // this call were dropped, because addListener ignores them while the field is null.
        syncTask = new SyncTask();
        SyncTask.SyncParams data = new SyncTask.SyncParams(context, this, TrainerApplication.getContentProvider());
        syncTask.execute(data);
    }

    @Override
    public String getVersion() {
        // Shop XML from the metadata cached by the last successful encodeUrl or getServerUrl call.
        return metadata.shopXml;
    }

    @Override
    public RegisterResult getRecord(String username, String password) {
        RegisterResult result = new RegisterResult();
        Logger.debug("SP_ST LmsCnct", "IMEI number set to " + TrainerApplication.getPlatformInfo().getDeviceId());

        try {
            // The username also fills the third argument, the slot createRecord fills with an app
            // secret. The account is not touched here.
            result.registerData = CredentialRequests.registerUser(username, password, username);

        } catch (LmsException e) {
            result.errorCode = e.getErrorCode();
            Logger.error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to parse the xml response for register");

        } catch (SAXException e) {
            result.errorCode = -2;
            Logger.error("SP_ST LmsCnct", "SAX exception while trying to parse the xml response for registration");
        } catch (IOException e) {
            result.errorCode = -3;
            Logger.error("SP_ST LmsCnct", "IOException while trying to rgister new user");
        } catch (Exception e) {
            result.errorCode = -4;
            Logger.error("SP_ST LmsCnct", "General exception while trying to register");
        }

        // success requires result code 0. Any other server code replaces the exception-derived
        // errorCode; with no response, the exception's code stays.
        if (result.registerData != null && result.registerData.resultCode == 0) {
            result.success = true;
        } else if (result.registerData != null) {
            result.errorCode = result.registerData.resultCode;
        }
        return result;
    }

    /**
     * Sets the Facebook ID to use when requesting authentication.
     * 
     * @param facebookId
     *            The Facebook ID.
     */
    @Override
    public void setServerUrl(String facebookId) {
        // Read only when ensureSessionExists signs in an account whose provider is FACEBOOK.
        this.facebookId = facebookId;
    }

    @Override
    public String fetchReport(long refId, long reportViewId) throws LmsException, IOException, SAXException {
        UnitUrlParser requestUnit = null;
        try {
            // Resolves a unit URL for the current session and returns null when nothing was
            // obtained.
            requestUnit = UnitApi.getUnit(getAccount().getLocale(), refId, reportViewId);
        } catch (LmsException e) {
            // Codes 12 and 18 re-sign-in and retry once. Exceptions thrown inside this handler,
            // including those from the retry, propagate, because the later catch only covers the
            // first call.
            if (e.getErrorCode() == 12 || e.getErrorCode() == 18) {
                Logger.warning("SP_ST LmsCnct", "My session ID is invalid! I'll try to aquire a new one...");
                getAccount().clearCache(); // This clears the session.
                isSyncing(); // Will sign in again.
                // Try again.
                requestUnit = UnitApi.getUnit(getAccount().getLocale(), refId, reportViewId);
            } else {
                throw e;
            }
        } catch (Exception e) {
            Logger.error("SP_ST LmsCnct", AppUtils.getStackTraceString(e));
            requestUnit = null;
        }
        return requestUnit != null ? requestUnit.url : null;
    }

    @Override
    public AuthResult createPutRequest(String username, String deviceToken, String password) {
        AppLogKt.infoTagged("SP_ST LmsCnct", "Authenticating for a new facebook account");

        AuthResult error = new AuthResult();
        getAccount();

        try {
            error.loginData = AuthRequests.authenticateWithFacebook(username, password, deviceToken);
        } catch (LmsException e) {
            error.errorCode = e.getErrorCode();
            Logger.error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to register guest as facebook user");
        } catch (SAXException e) {
            Logger.error("SP_ST LmsCnct", "SAX exception while trying to register guest as facebook user");
            error.errorCode = -2;
        } catch (IOException e) {
            Logger.error("SP_ST LmsCnct", "IOException while trying to register guest as facebook user");
            error.errorCode = -3;
        } catch (Exception e) {
            Logger.error("SP_ST LmsCnct", "General exception while trying to register guest as facebook user");
            error.errorCode = -4;
        }
        if (error.loginData != null && (error.loginData.resultCode == 0 || error.loginData.resultCode == 3)) {
            try {
                error.success = true;
                //set the token no matter what is the outcome
                setToken(deviceToken);
                // The server's code is kept even on success, so a caller can tell 0 from 3.
                error.errorCode = error.loginData.resultCode;
                UnitProvider.getInstance().onMetadataChanged(error.loginData.metadataVersion);
                error.metadataLoaded = true;
            } catch (LmsException e) {
                error.errorCode = e.getErrorCode();
                Logger.error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to register guest as facebook user");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
            } catch (SAXException e) {
                Logger.error("SP_ST LmsCnct", "IOException while trying to register guest as facebook user");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
                error.errorCode = -2;
            } catch (IOException e) {
                Logger.error("SP_ST LmsCnct", "IOException while trying to register guest as facebook user");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
                error.errorCode = -3;
            } catch (Exception e) {
                Logger.error("SP_ST LmsCnct", "General exception while trying to register guest as facebook user");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
                error.errorCode = -4;
            }
            // The login result is applied only when the metadata notification succeeded. The
            // device token was stored just before it and stays stored either way.
            if (error.metadataLoaded) {
                applyLoginResult(error.loginData, deviceToken, false);
            }
            return error;
        }
        // A rejected response overwrites errorCode with the server's code; without a response, the
        // exception's code stays.
        if (error.loginData != null) {
            error.errorCode = error.loginData.resultCode;
        }
        return error;
    }

    @Override
    public boolean isLoggedIn() throws LmsException, IOException, SAXException {
        // An account with accepted terms always signs in again; otherwise a cached session is
        // enough.
        return ensureSessionExists(this.getAccount().hasAcceptedTerms());
    }

    @Override
    public void logout(Context context) {
        // Starts a background report upload task bound to this connector and the app's content
        // provider.
        ReportSyncTask reportsTask = new ReportSyncTask();
        ReportSyncTask.ReportParams data = new ReportSyncTask.ReportParams(context, this, TrainerApplication.getContentProvider());
        reportsTask.execute(data);
    }

    @Override
    public AuthResult createDeleteRequest(String username, String deviceToken) {
        AppLogKt.infoTagged("SP_ST LmsCnct", "Authenticating for a new facebook account");

        AuthResult error = new AuthResult();
        getAccount();

        try {
            error.loginData = AuthRequests.authenticateWithFacebook(username, null, deviceToken);
        } catch (LmsException e) {
            error.errorCode = e.getErrorCode();
            Logger.error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to register new facebook user");
        } catch (SAXException e) {
            Logger.error("SP_ST LmsCnct", "SAX exception while trying to register new facebook user");
            error.errorCode = -2;
        } catch (IOException e) {
            Logger.error("SP_ST LmsCnct", "IOException while trying to register new facebook user");
            error.errorCode = -3;
        } catch (Exception e) {
            Logger.error("SP_ST LmsCnct", "General exception while trying to register new facebook user");
            error.errorCode = -4;
        }
        if (error.loginData != null && (error.loginData.resultCode == 0 || error.loginData.resultCode == 3)) {
            try {
                error.success = true;
                //set the token no matter what is the outcome
                setToken(deviceToken);
                error.errorCode = error.loginData.resultCode;
                UnitProvider.getInstance().onMetadataChanged(error.loginData.metadataVersion);
                error.metadataLoaded = true;
            } catch (LmsException e) {
                error.errorCode = e.getErrorCode();
                Logger.error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to register new facebook user");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
            } catch (SAXException e) {
                Logger.error("SP_ST LmsCnct", "IOException while trying to register new facebook user");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
                error.errorCode = -2;
            } catch (IOException e) {
                Logger.error("SP_ST LmsCnct", "IOException while trying to register new facebook user");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
                error.errorCode = -3;
            } catch (Exception e) {
                Logger.error("SP_ST LmsCnct", "General exception while trying to register new facebook user");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
                error.errorCode = -4;
            }
            if (error.metadataLoaded) {
                applyLoginResult(error.loginData, deviceToken, false);
            }
            return error;
        }
        if (error.loginData != null) {
            error.errorCode = error.loginData.resultCode;
        }
        return error;
    }

    @Override
    public CredentialResponse fetchRecord(String username, String password, boolean isActive) throws LmsException, IOException, SAXException {
        CredentialResponse res;
        try {
            res = CredentialRequests.changeCredentials(getAccount().getLocale(), username, password);
          } catch (LmsException e) {
            if (e.getErrorCode() == 12 || e.getErrorCode() == 18) {
              Logger.warning("SP_ST LmsCnct", "My session ID is invalid! I'll try to aquire a new one...");
              getAccount().clearCache(); // This clears the session.
              isSyncing(); // Will sign in again.
              // Try again.
              res = CredentialRequests.changeCredentials(getAccount().getLocale(), username, password);
            } else {
              throw e;
            }
          }

          // Empty server values fall back to the arguments before the account is updated;
          // resultCode is not checked.
          String newUsername = !TextUtils.isEmpty(res.username) ? res.username : username;
          String newPassword = !TextUtils.isEmpty(res.password) ? res.password : password;
          getAccount().updateAccount(newUsername, newPassword, isActive);

          return res;
    }

    @Override
    public AuthResult createUploadRequest(AuthResponse response, String username, String password, String deviceToken, boolean isActive) {
        AuthResult error = new AuthResult();
        error.loginData = response;
        if (response != null && (response.resultCode == 0 || response.resultCode == 1 || response.resultCode == 3)) {
            try {
                error.success = true;
                // Credentials are saved to preferences and the account only after this metadata
                // update returns. A failure here skips both the save and applyLoginResult but
                // leaves success true.
                UnitProvider.getInstance().updateMetadata(response.metadataVersion, response.sessionId);
                error.metadataLoaded = true;
              //save user details
                TrainerApplication.getPreferenceStore().putString(CacheKey.USER_NAME, username);
                TrainerApplication.getPreferenceStore().putString(CacheKey.PASSWORD, password);
                getAccount().updateAccount(username, password, isActive);
            } catch (LmsException e) {
                error.errorCode = e.getErrorCode();
                Logger.error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to pull new metadata after login");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
            } catch (SAXException e) {
                Logger.error("SP_ST LmsCnct", "SAXException while trying to set authenticated user data");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));

                error.errorCode = -2;
            } catch (IOException e) {
                Logger.error("SP_ST LmsCnct", "IOException while trying to set authenticated user data");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));

                error.errorCode = -3;
            } catch (Exception e) {
                Logger.error("SP_ST LmsCnct", "General exception while trying to set authenticated user data");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
                error.errorCode = -4;
            }
            if (error.metadataLoaded) {
                applyLoginResult(error.loginData, deviceToken, isActive);
            }
        }
        return error;
    }

    @Override
    public void addListener(SyncTask.SyncListener listener) {
        // Does nothing before initialize has created a task.
        if (syncTask != null) {
            syncTask.addListener(listener);
        }
    }

    @Override
    public void removeListener(SyncTask.SyncListener listener) {
        if (syncTask != null) {
            syncTask.removeListener(listener);
        }
    }

    @Override
    public boolean isSyncing() throws LmsException, IOException, SAXException {
        // Non-forced sign-in: it reuses the cached session when the account has one. The retry
        // paths call it after clearing the account cache.
        return ensureSessionExists(false);
    }

    @Override
    public RegisterResult getCachedRecord(String username) {
        RegisterResult result = new RegisterResult();
        Logger.debug("SP_ST LmsCnct", "IMEI number set to " + TrainerApplication.getPlatformInfo().getDeviceId());

        try {
            // The username fills all three arguments. Result codes 0, 1 and 3 all count as
            // success, unlike getRecord, which accepts only 0.
            result.registerData = CredentialRequests.registerUser(username, username, username);
        } catch (LmsException e) {
            result.errorCode = e.getErrorCode();
            Logger.error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to parse the xml response for register");

        } catch (SAXException e) {
            result.errorCode = -2;
            Logger.error("SP_ST LmsCnct", "SAXException while trying to register or login guest user");
        } catch (IOException e) {
            result.errorCode = -3;
            Logger.error("SP_ST LmsCnct", "IOException while trying to register or login guest user");
        } catch (Exception e) {
            result.errorCode = -4;
            Logger.error("SP_ST LmsCnct", "General exception while trying to register or login guest user");
        }
        if (result.registerData != null) {
            if (result.registerData.resultCode == 0 || result.registerData.resultCode == 1 || result.registerData.resultCode == 3) {
                result.success = true;
            } else {
                result.errorCode = result.registerData.resultCode;
            }
        }
        return result;
    }

    @Override
    public RegisterResult getCachedRecordFor(final String oldUsername, final String newUsername, final String session) {
        RegisterResult result = new RegisterResult();

        try {
            // newUsername is passed as the password to checkCredentials. If that sign-in succeeds,
            // errorCode 1 is returned with no change request.
            if (!checkCredentials(oldUsername, newUsername)) {
                result.registerData = CredentialRequests.changeCredentials(session, oldUsername, newUsername);
                // On this first attempt a non-zero server code leaves errorCode at -4; only the
                // retry below copies the server's code.
                if (result.registerData.resultCode == 0)
                    result.success = true;
            } else {// User already exists.

                result.errorCode = 1;
            }
        } catch (LmsException e) {
            result.errorCode = e.getErrorCode();
            // On codes 12 and 18 it signs in again and retries with the fresh session read from
            // the account. Retry failures are only logged, so errorCode keeps the first 12 or 18.
            // The nested try is needed because a catch clause cannot catch exceptions thrown by a
            // sibling catch.
            if (result.errorCode == 12 || result.errorCode == 18) {
                Logger.error("SP_ST LmsCnct", "Session %s is invalid, re-authenticating error code is %s", session,  String.valueOf(result.errorCode));
                try {
                    getAccount().clearCache();
                    isSyncing();
                    final String nSession = getAccount().getLocale();
                    Logger.error("SP_ST LmsCnct", "Trying again to register with new session %s", nSession);
                    // Try again.
                    result.registerData = CredentialRequests.changeCredentials(nSession, oldUsername, newUsername);
                    result.errorCode = result.registerData.resultCode;
                    if (result.registerData.resultCode == 0)
                        result.success = true;
                } catch (Exception ex) {
                    Logger.error("SP_ST LmsCnct", "Exception exception while trying to change credentials with new session");
                    Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(ex)));
                }
            } else {
                Logger.error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to register guest as user");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
            }
        } catch (SAXException e) {
            result.errorCode = -2;
            Logger.error("SP_ST LmsCnct", "SAXException while trying to register guest as user");
            Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
        } catch (IOException e) {
            result.errorCode = -3;
            Logger.error("SP_ST LmsCnct", "IOException while trying to register guest as user");
            Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
        } catch (Exception e) {
            result.errorCode = -4;
            Logger.error("SP_ST LmsCnct", "General exception while trying to register guest as user");
            Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
        }
        return result;
    }

    @Override
    public AuthResult createHeadRequest(String username, String deviceToken) {
        AppLogKt.infoTagged("SP_ST LmsCnct", "Authenticating for existing facebook account");

        AuthResult error = new AuthResult();
        getAccount();
        try {
            error.loginData = AuthRequests.authenticateWithFacebook(username, null, deviceToken);
        } catch (LmsException e) {
            error.errorCode = e.getErrorCode();
            Logger.error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to renew session for facebook user");
        } catch (SAXException e) {
            Logger.error("SP_ST LmsCnct", "SAX exception while trying to renew session for facebook user");
            error.errorCode = -2;
        } catch (IOException e) {
            Logger.error("SP_ST LmsCnct", "IOException while trying to renew session for facebook user");
            error.errorCode = -3;
        } catch (Exception e) {
            Logger.error("SP_ST LmsCnct", "General exception while trying to renew session for facebook user");
            error.errorCode = -4;
        }
        if (error.loginData != null && (error.loginData.resultCode == 0 || error.loginData.resultCode == 3)) {
            try {
                error.success = true;
                UnitProvider.getInstance().onMetadataChanged(error.loginData.metadataVersion);
                setToken(deviceToken);
                error.errorCode = error.loginData.resultCode;
                error.metadataLoaded = true;
            } catch (LmsException e) {
                error.errorCode = e.getErrorCode();
                Logger.error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to renew session for facebook user");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
            } catch (SAXException e) {
                Logger.error("SP_ST LmsCnct", "IOException while trying to renew session for facebook user");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
                error.errorCode = -2;
            } catch (IOException e) {
                Logger.error("SP_ST LmsCnct", "IOException while trying to renew session for facebook user");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
                error.errorCode = -3;
            } catch (Exception e) {
                Logger.error("SP_ST LmsCnct", "General exception while trying to renew session for facebook user");
                Logger.error("SP_ST LmsCnct", String.format("details %s", AppUtils.getStackTraceString(e)));
                error.errorCode = -4;
            }
            if (error.metadataLoaded) {
                applyLoginResult(error.loginData, deviceToken, false);
            }
            return error;
        }
        if (error.loginData != null) {
            error.errorCode = error.loginData.resultCode;
        }
        return error;
    }

    @Override
    public void clearCache(Context applicationContext) {
        // Resets only the sync task's last sync time, and only after initialize. It does not clear
        // the account's session the way getAccount().clearCache() does.
        if (syncTask != null) {
            syncTask.resetLastSyncTime(applicationContext);
        }
    }

    @Override
    public void setCredentials(String en, final String token) {
        // Stored as the username and password overrides. Passing null or "" makes resolveUsername
        // and resolvePassword fall back to the account's cached values.
        this.username = en;
        this.password = token;
    }

    @Override
    public void setToken(final String token) {
        // Used by the next sign-in in ensureSessionExists. applyLoginResult and the Facebook
        // sign-in methods also call this.
        this.deviceKey = token;
    }
}
