package com.velbetec.speechtrainer.license;

import app.common.core.ui.ResourceString;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.user.User;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * The class used for managing the license expiry status and its UI message.
 */
public final class LicenseExpiry {

    private final User userDataManager;
    /** Days before expiry to show the expiry message. */
    private final int expiryWarningDays = 4;

    /** Create the LicenseExpiry controller with the given userDataManager. */
    public LicenseExpiry(User userDataManager) {
        this.userDataManager = userDataManager;
    }

    /**
     * Computes the number of days remaining until the license expires.
     *
     * @return The number of days remaining until the license expires.
     */
    private long daysUntilExpiry() {
        Calendar calendar = Calendar.getInstance();

        long currentTime = calendar.getTimeInMillis();
        long expiryTime = userDataManager.getUserId() - currentTime;

        // TimeUnit.toDays truncates toward zero, so 3 days 23 hours gives 3, and 1.5 days past
        // gives -1.
        return TimeUnit.MILLISECONDS.toDays(expiryTime);
    }

    /**
     * Gets license expiry status.
     *
     * @return True if {@code isGuest()} is set or the license expires within the warning period,
     *   false otherwise.
     */
    public boolean isLicenseExpiring() {
        // Guests always count as expiring and skip the day computation. Otherwise the warning
        // starts below 4 days, so 3 days remaining warns and 4 does not.
        return userDataManager.isGuest() || daysUntilExpiry() < expiryWarningDays;
    }

    /**
     * Gets the expiry status.
     *
     * @return The message string id, with its arguments, to use for the text view.
     */
    public ResourceString getExpiryMessage() {
        if (userDataManager.isGuest()) {
            // Guests get the expired message with no day argument.
            return new ResourceString(StringResources.license_expired_status, null, 2, null);
        } else {
            return new ResourceString(
                    StringResources.license_expired_status_in_days,
                    new String[]{String.valueOf(daysUntilExpiry())});
        }
    }
}
