package com.velbetec.speechtrainer.login;

/**
 * Defines all the response codes  from the service. 
 */
public enum ResponseCode {
	/**
	 * Declaration order fixes ordinal(), so reordering changes ordinal-based comparisons.
	 */
	OK, 
	NO_DATA, 
	SYSTEM_ERROR, 
	ACCOUNT_EXISTS, 
	TOO_MANY_DEVICES, 
	OTHER, 
	USERNAME_PASSWORD_MISMATCH, 
	LICENSE_EXPIRED;
}
