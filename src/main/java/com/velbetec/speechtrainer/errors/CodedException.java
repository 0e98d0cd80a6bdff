/*
 * An unchecked exception that carries an integer code, returned by getCode.
 */
package com.velbetec.speechtrainer.errors;

public class CodedException extends RuntimeException {
	private int code;

	public CodedException(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
