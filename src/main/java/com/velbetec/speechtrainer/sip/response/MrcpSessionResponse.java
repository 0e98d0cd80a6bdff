/*
 * Parses the server's SDP content for the MRCP application port, the channel identifier and the
 * RTP audio port, after the superclass stores and logs the raw text. Each value comes from the
 * first match of its pattern. Construction throws an IOException at the first value that is
 * missing.
 */
package com.velbetec.speechtrainer.sip.response;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Specialized {@link ContentResponse} resulting from the MRCP session initialization.
 */
public class MrcpSessionResponse extends ContentResponse {
	
	private static final Pattern applicationPattern = Pattern.compile("m=application\\s+(\\d+)\\s+TCP/MRCPv2");
	/**
	 * The first group is greedy, so the split falls at the last @ on the line. Since '.' stops
	 * before CR or LF, "a=channel:abc@speechrecog\r\n" yields abc@speechrecog.
	 */
	private static final Pattern channelPattern = Pattern.compile("a=channel:\\s*(.+)@(.+)");
	private static final Pattern rtpPattern = Pattern.compile("m=audio\\s*(\\d+)\\s*RTP");

	/**
	 * The port given after the "m=application" line.
	 */
	public final int applicationPort;
	/**
	 * The MRCP channel identifier.
	 */
	public final String channelId;
	/**
	 * The RTP port given after the "m=audio" line.
	 */
	public final int rtpPort;
	
	/**
	 * A digit run too long for an int makes parseInt throw NumberFormatException, not IOException.
	 */
	public MrcpSessionResponse(String strContent) throws IOException {
		super(strContent);
		Matcher applicationMatcher = applicationPattern.matcher(strContent);
		if (applicationMatcher.find()) {
			applicationPort = Integer.parseInt(applicationMatcher.group(1));
		}
		else {
			throw new IOException("Got an invalid header message while looking for application value!");
		}
		
		Matcher channelMatcher = channelPattern.matcher(strContent);
		if (channelMatcher.find()) {
			channelId = channelMatcher.group(1) + "@" + channelMatcher.group(2);
		}
		else {
			throw new IOException("Got an invalid content message while looking for MRCP channel ID value!");
		}

		Matcher rtpMatcher = rtpPattern.matcher(strContent);
		if (rtpMatcher.find()) {
			int portString = Integer.parseInt(
					rtpMatcher.group(1));
			rtpPort = portString;
		}
		else {
			throw new IOException("Got an invalid content message while looking for RTP port value!");
		}
	}
}
