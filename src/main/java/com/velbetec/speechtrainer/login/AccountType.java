package com.velbetec.speechtrainer.login;

/**
 * Defines the user type.
 */
public enum AccountType {
	/**
	 * NONE gives callers a value meaning no account type instead of null.
	 */
	NONE,
	GUEST,
	EMAIL,
	FACEBOOK;
}
