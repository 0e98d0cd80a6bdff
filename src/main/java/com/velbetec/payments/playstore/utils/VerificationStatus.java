package com.velbetec.payments.playstore.utils;

/**
 * State of a store purchase: the purchaseState codes of the signed purchase data (0 purchased,
 * 1 canceled, 2 refunded), and NOT_VERIFIED for a purchase the LMS has not accepted.
 */
public enum VerificationStatus {
	PURCHASED,
	CANCELED,
	REFUNDED,
	NOT_VERIFIED;

	/** An unknown code counts as canceled. */
	public static VerificationStatus fromCode(int code) {
		if (code == 0) return PURCHASED;
		if (code == 2) return REFUNDED;
		return CANCELED;
	}
}
