/*
 * Keeps every value in the SharedPreferences that BaseDao.getPreferences returns, under fixed
 * string keys, and reads each key again on every call. A missing string reads as null, a missing
 * long as -1, and missing flags and counts as false or 0. Writes go through apply, so later reads
 * see them at once while the disk write finishes in the background. Lists and maps are flattened
 * to comma- and semicolon-separated strings. The key arrays group values so that one remove call
 * drops a session, a licence or an account together.
 */
package com.velbetec.speechtrainer.client.sqlite.repository;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velbetec.speechtrainer.data.cache.db.BaseDao;
import com.velbetec.speechtrainer.license2.LmsConnector;
import com.velbetec.speechtrainer.login.LoginManager;
import com.velbetec.speechtrainer.storage.db.DatabaseHelper;
import com.velbetec.speechtrainer.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The local user's LMS account, session and licence, kept in the user database's preferences.
 * Member names follow the User contract; what each holds:
 * <ul>
 * <li>updateAccount / getLastName / getUserName / isPremium: user name, password, and whether the
 * account was registered with the device id (a guest); isLoggedIn: a user name is stored.</li>
 * <li>saveCredentials / getLocale / getDisplayName / getEmail: the LMS session id and the remote
 * resource key and signature that come with it; setUserId / getLastSyncTime: the session's expiry
 * (ms, -1 if unknown); hasAcceptedTerms: the session is to be renewed, by the rule with which the
 * screens restart the app for it (LoginManager.isSessionExpired); clearCache drops the session.</li>
 * <li>updateProgress: the licence's signature, expiry, categories and subscriptions, which
 * getFirstName / getUserId / getCompletedIds / getCompletionMap read back; isGuest: no licence
 * is in force now; sync: invalidates the licence so that the next licence request renews it.</li>
 * <li>getUnitNames: the supported languages; getAccessToken / isSubscribed: the ad provider the
 * LMS assigned; getProfileImageUrl: account details for support mails.</li>
 * <li>logout / isSyncPending: the user has rated the app; clearSession / getLevel: the count of
 * finished practice sessions.</li>
 * <li>reset forgets the account, its session and its licence.</li>
 * </ul>
 */
public class SqliteUserRepository extends BaseDao implements User {

    private static final String USER_NAME = "USER_ACCOUNT_NAME";
    private static final String PASSWORD = "USER_ACCOUNT_PASSWORD";
    private static final String DEVICE_ACCOUNT = "USER_DEVICE_ACCOUNT";
    private static final String LOGIN_PROVIDER = "USER_LOGIN_PROVIDER";
    private static final String SESSION_ID = "USER_SESSION_ID";
    private static final String REMOTE_KEY = "USER_REMOTE_RESOURCE_KEY";
    private static final String REMOTE_SIGNATURE = "USER_REMOTE_RESOURCE_SIGNATURE";
    private static final String SESSION_EXPIRY = "USER_SESSION_EXPIRY";
    private static final String LANGUAGES = "USER_LANGUAGES";
    private static final String AD_PROVIDER = "USER_AD_PROVIDER";
    private static final String NOTIFICATIONS = "USER_NOTIFICATIONS_ENABLED";
    private static final String LICENSE_SIGNATURE = "USER_LICENSE_SIGNATURE";
    private static final String LICENSE_EXPIRY = "USER_LICENSE_EXPIRY";
    private static final String LICENSE_CATEGORIES = "USER_LICENSE_CATEGORIES";
    private static final String SUBSCRIPTIONS = "USER_SUBSCRIPTIONS";
    private static final String ACCOUNT_TYPE = "USER_ACCOUNT_TYPE";
    private static final String APP_RATED = "USER_APP_RATED";
    private static final String FINISHED_SESSIONS = "USER_FINISHED_SESSIONS";

    private static final String[] SESSION_KEYS = {SESSION_ID, REMOTE_KEY, REMOTE_SIGNATURE, SESSION_EXPIRY};
    private static final String[] LICENSE_KEYS = {LICENSE_SIGNATURE, LICENSE_EXPIRY, LICENSE_CATEGORIES};
    /**
     * SUBSCRIPTIONS sits with the account keys, not the licence keys, so sync leaves it in place
     * while reset clears it.
     */
    private static final String[] ACCOUNT_KEYS = {USER_NAME, PASSWORD, DEVICE_ACCOUNT, LOGIN_PROVIDER, LANGUAGES,
            AD_PROVIDER, NOTIFICATIONS, SUBSCRIPTIONS, ACCOUNT_TYPE};

    public SqliteUserRepository(DatabaseHelper helper) {
        super(helper);
    }

    /**
     * Null when the key was never written or has been removed, so callers test for null before
     * splitting.
     */
    private String getString(String key) {
        return getPreferences().getString(key, null);
    }

    /**
     * -1 marks an unknown expiry, for both the licence and the session.
     */
    private long getLong(String key) {
        return getPreferences().getLong(key, -1L);
    }

    /**
     * Puts every key of every group into one editor so the whole removal lands in a single apply.
     */
    private void remove(String[]... groups) {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (String[] keys : groups)
            for (String key : keys)
                editor.remove(key);
        editor.apply();
    }

    @Override
    public boolean isLoggedIn() {
        // TextUtils.isEmpty treats null and "" alike, so a removed or empty user name counts as
        // logged out.
        return !TextUtils.isEmpty(getLastName());
    }

    @Override
    public boolean isSyncPending() {
        return getPreferences().getBoolean(APP_RATED, false);
    }

    @Override
    public void sync() {
        // Drops signature, expiry and categories, so getUserId reads -1 afterwards, while the
        // stored subscriptions stay.
        remove(LICENSE_KEYS);
    }

    @Override
    public void logout() {
        // Only ever sets the flag to true, and reset does not clear it.
        getPreferences().edit().putBoolean(APP_RATED, true).apply();
    }

    @Override
    public void clearCache() {
        // Removes only the session keys; the user name stays, so isLoggedIn still returns true.
        remove(SESSION_KEYS);
    }

    @Override
    public boolean isGuest() {
        // Passes the stored licence expiry, -1 when none is stored, to
        // LmsConnector.isLicenseValid.
        return LmsConnector.isLicenseValid(getUserId());
    }

    @Override
    public void setNotificationsEnabled(boolean enabled) {
        getPreferences().edit().putBoolean(NOTIFICATIONS, enabled).apply();
    }

    @Override
    public long getUserId() {
        return getLong(LICENSE_EXPIRY);
    }

    @Override
    public ArrayList<String> getUnitNames() {
        String languages = getString(LANGUAGES);
        ArrayList<String> result = new ArrayList<>();
        if (languages != null)
            result.addAll(Arrays.asList(TextUtils.split(languages, ",")));
        return result;
    }

    @Override
    public LoginProvider getLoginProvider() {
        // Defaults to NONE when nothing is stored; valueOf throws IllegalArgumentException if the
        // stored text is not a LoginProvider name.
        return LoginProvider.valueOf(getPreferences().getString(LOGIN_PROVIDER, LoginProvider.NONE.name()));
    }

    @Override
    public void setLoginProvider(LoginProvider provider) {
        getPreferences().edit().putString(LOGIN_PROVIDER, provider.name()).apply();
    }

    @Override
    public boolean isPremium() {
        return getPreferences().getBoolean(DEVICE_ACCOUNT, false);
    }

    @Override
    public String getLocale() {
        return getString(SESSION_ID);
    }

    @Override
    public String getUserName() {
        return getString(PASSWORD);
    }

    @Override
    public String getAccessToken() {
        return getString(AD_PROVIDER);
    }

    @Override
    public String getFirstName() {
        return getString(LICENSE_SIGNATURE);
    }

    @Override
    public String getDisplayName() {
        return getString(REMOTE_KEY);
    }

    @Override
    public void setUnitNames(ArrayList<String> unitNames) {
        getPreferences().edit().putString(LANGUAGES, TextUtils.join(",", unitNames)).apply();
    }

    @Override
    public void saveCredentials(String sessionId, String remoteResourceKey, String remoteResourceSignature) {
        // All three values go into one edit, so they are applied together.
        getPreferences().edit()
                .putString(SESSION_ID, sessionId)
                .putString(REMOTE_KEY, remoteResourceKey)
                .putString(REMOTE_SIGNATURE, remoteResourceSignature)
                .apply();
    }

    @Override
    public void setUserId(long sessionExpiry) {
        getPreferences().edit().putLong(SESSION_EXPIRY, sessionExpiry).apply();
    }

    @Override
    public void setCompletionMap(Map<Long, Long> subscriptions) {
        StringBuilder builder = new StringBuilder();
        // Each entry becomes "key,value;", e.g. {5=100, 7=200} gives "5,100;7,200;" in the map's
        // iteration order; an empty map stores "".
        for (Map.Entry<Long, Long> entry : subscriptions.entrySet())
            builder.append(entry.getKey()).append(',').append(entry.getValue()).append(';');
        getPreferences().edit().putString(SUBSCRIPTIONS, builder.toString()).apply();
    }

    @Override
    public void setAccessToken(String adProvider) {
        getPreferences().edit().putString(AD_PROVIDER, adProvider).apply();
    }

    @Override
    public void setAccountType(AccountType accountType) {
        getPreferences().edit().putString(ACCOUNT_TYPE, accountType.name()).apply();
    }

    @Override
    public AccountType getAccountType() {
        // Defaults to REGULAR when nothing is stored; an unknown stored name makes valueOf throw.
        return AccountType.valueOf(getPreferences().getString(ACCOUNT_TYPE, AccountType.REGULAR.name()));
    }

    @Override
    public int getLevel() {
        // Reads 0 until clearSession first runs.
        return getPreferences().getInt(FINISHED_SESSIONS, 0);
    }

    @Override
    public Map<Long, Long> getCompletionMap() {
        Map<Long, Long> result = new HashMap<>();
        String subscriptions = getString(SUBSCRIPTIONS);
        if (subscriptions != null) {
            // Splits "5,100;7,200;" into pairs, skipping any empty piece such as one after the
            // final ';', then splits each pair into id and value; a malformed pair throws
            // NumberFormatException or ArrayIndexOutOfBoundsException.
            for (String pair : TextUtils.split(subscriptions, ";")) {
                if (pair.isEmpty())
                    continue;
                String[] idValue = pair.split(",");
                result.put(Long.parseLong(idValue[0]), Long.parseLong(idValue[1]));
            }
        }
        return result;
    }

    @Override
    public String getLastName() {
        return getString(USER_NAME);
    }

    @Override
    public String getEmail() {
        return getString(REMOTE_SIGNATURE);
    }

    @Override
    public String getProfileImageUrl() {
        // Reads "User: null (NONE)" when no account or provider is stored, because string
        // concatenation prints null.
        return "User: " + getLastName() + " (" + getLoginProvider() + ")";
    }

    @Override
    public Set<Long> getCompletedIds() {
        Set<Long> result = new HashSet<>();
        String categories = getString(LICENSE_CATEGORIES);
        // updateProgress stores {3, 8} as "3,8,", and the empty piece after the trailing comma is
        // skipped here.
        if (categories != null)
            for (String id : TextUtils.split(categories, ","))
                if (!id.isEmpty())
                    result.add(Long.parseLong(id));
        return result;
    }

    @Override
    public boolean hasAcceptedTerms() {
        // Reads no stored value, so the answer comes from LoginManager alone.
        return LoginManager.isSessionExpired();
    }

    @Override
    public long getLastSyncTime() {
        return getLong(SESSION_EXPIRY);
    }

    @Override
    public void reset() {
        // One apply clears the account, session and licence keys; APP_RATED and FINISHED_SESSIONS
        // belong to no group and survive.
        remove(ACCOUNT_KEYS, SESSION_KEYS, LICENSE_KEYS);
    }

    @Override
    public void clearSession() {
        // Read-then-write increment: the first call on an empty store writes 1, and each later
        // call adds one to the stored count.
        getPreferences().edit().putInt(FINISHED_SESSIONS, getLevel() + 1).apply();
    }

    @Override
    public boolean isSubscribed() {
        // True only when a non-empty ad provider id is stored.
        return !TextUtils.isEmpty(getAccessToken());
    }

    @Override
    public void updateProgress(String signature, long expirationTime, long[] unitIds, boolean trial,
                               long[] categoryIds, Map<Long, Long> subscriptions) {
        // For {3, 8} the category ids become "3,8,", with a trailing comma that getCompletedIds
        // skips; an empty array stores "".
        StringBuilder categories = new StringBuilder();
        for (long id : categoryIds)
            categories.append(id).append(',');
        getPreferences().edit()
                .putString(LICENSE_SIGNATURE, signature)
                .putLong(LICENSE_EXPIRY, expirationTime)
                .putString(LICENSE_CATEGORIES, categories.toString())
                .apply();
        // The subscriptions go through setCompletionMap in a second edit, applied after the
        // licence fields.
        setCompletionMap(subscriptions);
    }

    @Override
    public void updateAccount(String userName, String password, boolean deviceAccount) {
        // Name, password and guest flag are written in one edit, so they change together.
        getPreferences().edit()
                .putString(USER_NAME, userName)
                .putString(PASSWORD, password)
                .putBoolean(DEVICE_ACCOUNT, deviceAccount)
                .apply();
    }
}
