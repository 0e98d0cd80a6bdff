/*
 * Recording hooks for word and result values. Each public method passes its arguments to a private
 * counterpart and returns its first argument unchanged, so callers can use the return value in
 * place of the input.
 */
package com.velbetec.speechtrainer.mrcp.response;

public class Tracer {
	public static int recordResult(int value, int confidence) {
		final Integer result = value;
		recordResultValue(value, confidence);
		return result;
	}

	private static int recordResultValue(int value, int confidence) {
		return value;
	}


	public static int recordWord(int value, int confidence) {
		final Integer result = value;
		recordWordValue(value, confidence);
		return result;
	}
	
	private static int recordWordValue(int value, int confidence) {
		return value;
	}
}
