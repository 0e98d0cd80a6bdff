package com.velbetec.speechtrainer.sip.response;

import app.telemetry.Logger;

/**
 * Defines the content from the server response. 
 */
public class ContentResponse {
	
	public final String content;

	/**
	 * Keeps the raw body text and logs all of it at debug level.
	 */
	public ContentResponse(String strContent) {
		content = strContent;
		Logger.debug("ContentResponse", "SIP SERVER RESPONSE:\n" + content);
	};

}
