/*
 * Declares the contract for the app's account. It covers session state and login, credentials and
 * access token, and profile fields. It also covers subscription and account type, plus the
 * per-unit progress and completion map with its sync state. It nests two enums: the account kinds
 * (subscription or regular) and the login providers (none or Facebook). Implementations hold the
 * state behind these getters and setters.
 */
package com.velbetec.speechtrainer.user;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public interface User {

    /**
     * Two account kinds, passed to setAccountType and returned by getAccountType.
     */
    enum AccountType {
        SUBSCRIPTION,
        REGULAR;
    }

    public enum LoginProvider {
        NONE,
        FACEBOOK
    }

    boolean isLoggedIn();

    boolean isSyncPending();

    void sync();

    void logout();

    void clearCache();

    boolean isGuest();

    void setNotificationsEnabled(boolean enabled);

    long getUserId();

    ArrayList<String> getUnitNames();

    LoginProvider getLoginProvider();

    void setLoginProvider(LoginProvider provider);

    boolean isPremium();

    String getLocale();

    String getUserName();

    String getAccessToken();

    String getFirstName();

    String getDisplayName();

    void setUnitNames(ArrayList<String> unitNames);

    void saveCredentials(String userName, String userCode, String accessToken);

    void setUserId(long userId);

    void setCompletionMap(Map<Long, Long> completionMap);

    void setAccessToken(String token);

    void setAccountType(AccountType paymentMethod);

    AccountType getAccountType();

    int getLevel();

    Map<Long, Long> getCompletionMap();

    String getLastName();

    String getEmail();

    String getProfileImageUrl();

    Set<Long> getCompletedIds();

    boolean hasAcceptedTerms();

    long getLastSyncTime();

    void reset();

    void clearSession();

    boolean isSubscribed();

    void updateProgress(String unitName, long unitId,
                        long[] actionIds, boolean completed,
                        long[] timesSpentInMillis, Map<Long, Long> completionPercentages);

    void updateAccount(String firstName, String lastName, boolean notify);

}
