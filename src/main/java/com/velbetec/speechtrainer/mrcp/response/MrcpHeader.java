/*
 * Parses the text of an MRCP response or event header. The start line gives the request id, the
 * method name, the status code and the request state. Content-Length comes from the shared SIP
 * pattern and defaults to 0. Completion-Cause gives a numeric cause and its text, with -1 and ""
 * when the header is absent. A start line that does not match the pattern raises an IOException,
 * and no fields are set.
 */
package com.velbetec.speechtrainer.mrcp.response;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sip.response.SipResponse;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MrcpHeader {
	/**
	 * Group 2 may be empty. "MRCP/2.0 83 1 200 COMPLETE" gives methodName "", requestId 1,
	 * statusCode 200 and requestState COMPLETE, while "MRCP/2.0 83 START-OF-INPUT 1 IN-PROGRESS"
	 * gives statusCode -1.
	 */
	private static final Pattern headerPattern = Pattern
			.compile("^MRCP/2\\.0\\s+(\\d+)\\s+([A-Za-z\\-]*)\\s*(\\d+)\\s+(\\d*)\\s*([A-Za-z\\-]+)");
	/**
	 * For example, "Completion-Cause: 000 success" gives cause 0 and the text "success". The text
	 * stops at the end of the line.
	 */
	private static final Pattern completionPattern = Pattern
			.compile("Completion-Cause:\\s+(\\d+)\\s+(.+)");

	public final int statusCode;
	public final int requestId;
	public final int contentLength;
	public final String methodName;
	public final String requestState;
	public final String rawHeader;
	public final int completionCause;
	public final String completionText;

	public MrcpHeader(String header) throws IOException {
		if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
			Logger.debug("MRCP******", "Header:\n" + header);
		}
		rawHeader = header;
		Matcher headerMatcher = headerPattern.matcher(header);
		// The pattern starts with ^ and has no MULTILINE flag, so the start line must be at the
		// very beginning of the header text.
		if (!headerMatcher.find()) {
			throw new IOException("Got an invalid header message while looking for MRCP VERB state!");
		}

		requestState = headerMatcher.group(5);
		// Group 4 is empty on event lines, which have no status code, so -1 marks that case.
		statusCode = (headerMatcher.group(4).length() > 0) ? Integer.parseInt(headerMatcher
				.group(4)) : -1;
		methodName = headerMatcher.group(2);
		requestId = Integer.parseInt(headerMatcher.group(3));

		Matcher contentLengthMatcher = SipResponse.contentLengthPattern.matcher(rawHeader);
		contentLength = !contentLengthMatcher.find() ? 0 : Integer.parseInt(contentLengthMatcher
				.group(1));

		String completionString = "";
		Matcher completionMatcher = completionPattern.matcher(rawHeader);
		if (completionMatcher.find()) {
			completionCause = Integer.parseInt(completionMatcher.group(1));
			completionString = completionMatcher.group(2);
		} else {
			completionCause = -1;
		}
		completionText = completionString;
	}

}
