/*
 * Base type for parsed MRCP response bodies. Its constructor ignores the content it is given.
 */
package com.velbetec.speechtrainer.mrcp.response;

public class MrcpResponse {
	public MrcpResponse(String content) {
	}
}
