package com.velbetec.speechtrainer.login;

/**
 * Constant order fixes ordinal(), and inserting a value shifts the ordinals of the later ones.
 */
public enum RequestCode {
	/**
	 * Credentials request code 
	 */
	CREDENTIALS_REQUEST_CODE, 
	/**
	 * Main flow request code.
	 */
	MAIN_REQUEST_CODE;
}
