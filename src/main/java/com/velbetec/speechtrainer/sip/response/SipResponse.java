package com.velbetec.speechtrainer.sip.response;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.TrainerApplication;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Defines message received from the server response.
 */
public class SipResponse {
	/**
	 * Without MULTILINE, ^ matches only at the very start of the header, so the status line must
	 * come first.
	 */
	private static final Pattern statusPattern = Pattern.compile("^SIP/2\\.0\\s+(\\d+)\\s+[A-Za-z]+");
	/**
	 * Matches only a To header whose URI is an angle-bracketed sip:IPv4:port followed directly by
	 * ";tag=". Any other form leaves toTag empty.
	 */
	private static final Pattern toTagPattern = Pattern.compile("To:\\s+<sip:\\d+.\\d+.\\d+.\\d+:\\d+>;tag=(\\w+)");
	public static final Pattern contentLengthPattern = Pattern.compile("Content-Length\\s*:\\s*(\\d+)");
	public static final Pattern contactPattern = Pattern.compile("Contact\\s*:\\s*<sip:(\\d+.\\d+.\\d+.\\d+):(\\d+)>");
	/** The actual header string. */
	public final String header;
	/** The response status. */
	public final int status;
	/** The value of the to tag 
	 * @see #toTagPattern*/
	public final String toTag;
	/** The content length declared in the header if no such value exists this expression will be equal to 0  
	 * @see #contentLengthPattern*/
	public final int contentLength;
	/** The IP associated with the contact header field
	 * @see #contactPattern*/
	public final String contactIp;
	/** The port associated with the contact header field
	 * @see #contactPattern*/
	public final int contactPort;
	
	/**
	 * Only the status line is required, and an IOException is thrown without it. The other fields
	 * fall back to defaults: toTag is "", contentLength is 0, contactIp is null and contactPort is
	 * -1.
	 */
	public SipResponse(String header) throws IOException {
		if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
			Logger.debug("SIP******", "Header:\n" + header);
		}
		this.header = header; 
		Matcher statusMatcher = statusPattern.matcher(header);
		if (statusMatcher.find()) {
			status = Integer.parseInt(statusMatcher.group(1));
		}
		else {
			throw new IOException("Got an invalid header message while looking for response value!");
		}
		Matcher matcher = toTagPattern.matcher(this.header);
		// If we were not able to extract the tag, then set it to empty string.
		toTag = ( !matcher.find()) ? "" :	matcher.group(1);
		matcher = contentLengthPattern.matcher(this.header);
		if (!matcher.find()) {
			contentLength = 0;
		}
		else {
			contentLength = Integer.parseInt(matcher.group(1));
		}
		matcher = contactPattern.matcher(this.header);
		if (!matcher.find()) {
			contactIp = null;
			contactPort = -1;
		}
		else {
			contactIp = matcher.group(1);
			contactPort = Integer.parseInt(matcher.group(2));
		}
	}

}
