/*
 * Receives a Facebook login's outcome: the access token on success, or a cancellation.
 */
package com.velbetec.speechtrainer.facebook;

public interface LoginCallback {
	public void onToken(String token);
	public void onCancel();
}
