package com.velbetec.speechtrainer.login;

public enum RegistrationError {

	/**
	 * No Internet conectivity.
	 */
	NO_CONNECITIVITY, 
	
	/**
	 * Emulator
	 */
	IS_EMULATOR, 
	
	/**
	 * Account exist.
	 */
	ACCOUNT_EXISTS,
	
	/**
	 * No data.
	 */
	NO_DATA, 

	/**
	 * NONE reports that there is no error, so callers need not pass null.
	 */
	NONE;
}
