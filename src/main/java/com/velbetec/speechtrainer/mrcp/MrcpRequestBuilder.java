/*
 * Builds MRCP/2.0 RECOGNIZE and STOP requests as bytes by filling placeholder tokens in text
 * templates. For RECOGNIZE, the body is an ABNF grammar with one rule per Sentence, and the root
 * rule lists those rules as alternatives. Header values come from the SipSessionInfo, the data
 * store, platform info, the network monitor and the app config. The message length is filled in
 * last, because it must count the whole finished message, including its own digits.
 */
package com.velbetec.speechtrainer.mrcp;

import android.util.Base64;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sip.SipSessionInfo;

public class MrcpRequestBuilder {
	private final SipSessionInfo sessionInfo;

	public MrcpRequestBuilder(SipSessionInfo sessionInfo) {
		TrainerApplication.getDataStore();

		this.sessionInfo = sessionInfo;
	}

	/**
	 * Appends the Vendor-Specific-Parameters header and its CRLF terminator to the header text
	 * built so far.
	 */
	private String addVendorLine(String s) {
		String vendorLine = vendorParams();

		return appendLine(s, vendorLine);
	}

	private String appendLine(String s, String vendorLine) {
		s += vendorLine;
		s += "\r\n";
		return s;
	}

	private String vendorParams() {
		// Gender, language and age group are joined as key=value pairs separated by semicolons.
		// The uid parameter text is appended directly after the age group, and no separator is
		// added here.
		String vendorParams = "Vendor-Specific-Parameters:" + "com.velbetec.gender="
				+ sessionInfo.getGender() + ";" + "com.velbetec.lang="
				+ sessionInfo.getAsrLanguage()
				+ ";" + "com.velbetec.age-group=" + sessionInfo.getAgeGroup()
				+ sessionInfo.getUidParameter();
		return vendorParams;
	}

	/**
	 * Lists the grammar rule names as alternatives. For example, options named a and b give "$a |
	 * $b", and an empty array gives an empty string.
	 */
	private String grammarIds(Sentence[] choices) {
		StringBuilder grammarIdBuilder = new StringBuilder();
		for (int i = 0; i < choices.length; i++) {
			if (i != 0) {
				grammarIdBuilder.append(" | ");
			}
			grammarIdBuilder.append('$');
			grammarIdBuilder.append(choices[i].getOptionName());
		}

		return grammarIdBuilder.toString();
	}

	/**
	 * Emits one rule per sentence, in the form "$name = text {name};" followed by CRLF. The name
	 * is also used as the semantic tag, so the recognised alternative can be mapped back to its
	 * Sentence.
	 */
	private String grammarText(Sentence[] sentences, boolean encodeTransmit) {
		StringBuilder grammarTextBuilder = new StringBuilder();
		for (int i = 0; i < sentences.length; i++) {
			Sentence sentence = sentences[i];
			grammarTextBuilder.append('$');
			grammarTextBuilder.append(sentence.getOptionName());
			grammarTextBuilder.append(" = ");
			String sentenceText = sentence.getNormalizedText();
			if (encodeTransmit) {
				sentenceText = Base64.encodeToString(sentenceText.getBytes(), Base64.DEFAULT);
			}
			grammarTextBuilder.append(sentenceText);
			grammarTextBuilder.append(" {");
			grammarTextBuilder.append(sentence.getOptionName());
			grammarTextBuilder.append("};\r\n");
		}

		return grammarTextBuilder.toString();
	}

	/**
	 * Inserts the body length computed by the caller, so the Content-Length header must be filled
	 * before the body is appended.
	 */
	private String setContentLength(String original, int length) {
		String tempString = "%contentLength%";
		String temp = original.replace(tempString, Integer.toString(length, 10));
		return temp;
	}

	private String setChannelId(String original) {
		return original.replace("%cid%", sessionInfo.getMrcpChannelId());
	}

	/**
	 * The length value is part of the message it measures, so the number of digits is added to the
	 * length of the text without the placeholder. For example, a 109-char message gives 100 + 3
	 * digits = 103, and after the replacement the string is 103 chars long.
	 */
	private String setMessageLength(String original) {
		int msgLengthWithNoSizeValue = original.length() - 9;// 9 is the length of the "%msg-len%" placeholder
		String tempLengthString = Integer.toString(msgLengthWithNoSizeValue, 10);
		int tempLengthStringLength = tempLengthString.length();
		int totalLength = tempLengthStringLength + msgLengthWithNoSizeValue;
		String tempOrinigal = original.replace("%msg-len%", Integer.toString(totalLength, 10));
		// A mismatch of one happens when adding the digits crosses a power of ten. For example, 98
		// chars without the placeholder gives 98 + 2 = 100, but "100" has 3 digits, so the string
		// is 101 long and the value is retried as 101.
		if (tempOrinigal.length() != totalLength) {
			if (tempOrinigal.length() == totalLength + 1) {
				tempOrinigal = original.replace("%msg-len%", Integer.toString(totalLength + 1, 10));
			} else {// report that we had a problem
				System.err.println("Failed to set the correct msg-len!!!!");
				System.err.println("Original length:" + original);
				System.err.println("msgLengthWithNoSizeValue:" + msgLengthWithNoSizeValue);
				System.err.println("tempLengthString:" + tempLengthString);
				System.err.println("tempLengthStringLength:" + tempLengthStringLength);
				System.err.println("tempOrinigal.length():" + tempOrinigal.length());
				System.err
						.println("(tempLengthStringLength+msgLengthWithNoSizeValue):" + totalLength);
			}
		}

		return tempOrinigal;
	}

	private String setSessionId(String original, int mrcpSessionId) {
		String tempString = "%mrcp_session_id%";
		return original.replace(tempString, Integer.toString(mrcpSessionId, 10));
	}

	private String setUserAgent(String original) {
		String tempString = "%useragent%";
		String uaName = TrainerApplication.getPlatformInfo().getUserAgent();

		return original.replace(tempString, uaName);
	}

	/**
	 * Fills every header placeholder first, then appends the vendor line, the blank separator line
	 * and the grammar body, and measures the total length only at the end.
	 */
	public byte[] buildRecognize(Sentence[] choices, int mrcpSessionId) {
		String grammarIds = grammarIds(choices);
		String grammarText = grammarText(choices, TrainerApplication.getDataStore().isBase64EncodingEnabledForMrcpRequestOptions());

		String MRCP_CONTENT_TEMPLATE = "#ABNF 1.0 ISO-8859-1;\r\n"
				+ "root $branch;\r\n"
				+ "public $branch = %optionsIds%;\r\n"
				+ "%optionsText%";
		String mrcpContent = MRCP_CONTENT_TEMPLATE.replace("%optionsIds%", grammarIds).replace(
				"%optionsText%", grammarText);

		// Content-Length counts only the grammar body, in characters, and is measured before the
		// body is joined to the headers.
		int contentLength = mrcpContent.length();
		final String MRCP_BASIC_MESSAGE_TEMPLATE = "MRCP/2.0 %msg-len% RECOGNIZE %mrcp_session_id%\r\n"
				+ "User-Agent: %useragent%\r\n"
				+ "Channel-Identifier: %cid%\r\n"
				+ "Confidence-Threshold: 0.9\r\n"
				+ "No-Input-Timeout: %no_input_timeout%\r\n"
				+ "Recognition-Timeout: 10000\r\n"
				+ "Speech-Complete-Timeout: 4000\r\n"
				+ "Start-Input-Timers: true\r\n"
				+ "Keep-recording: %should_keep_recording%\r\n"
				+ "Content-Type: application/srgs\r\n"
				+ "Content-ID: rec123@asr.example\r\n" + "Content-Length: %contentLength%\r\n";
		String temp = MRCP_BASIC_MESSAGE_TEMPLATE;
		temp = setChannelId(temp);
		temp = setUserAgent(temp);
		temp = temp.replace("%no_input_timeout%", Integer.toString(TrainerApplication.getNetworkMonitor().getDefaultTimeout()));
		temp = setSessionId(temp, mrcpSessionId);
		temp = setContentLength(temp, contentLength);
		temp = temp.replace("%should_keep_recording%", (TrainerApplication.getAppConfig().isKeepMrcpRecordings() ? "true" : "false"));
		temp = addVendorLine(temp);
		// The empty line ends the header section, so the body that follows is counted in
		// Content-Length.
		temp += "\r\n";
		temp += mrcpContent;
		// This must be the last step, because every earlier replacement changes the total length.
		temp = setMessageLength(temp);
		return temp.getBytes();
	}

	/**
	 * STOP has no body, so the template itself ends with the blank line, and only the channel, the
	 * session id and the message length are filled.
	 */
	public byte[] buildStop(int mrcpSessionId) {
		final String MRCP_BASIC_MESSAGE_TEMPLATE = "MRCP/2.0 %msg-len% STOP %mrcp_session_id%\r\n"
				+ "Channel-Identifier: %cid%\r\n" + "\r\n";
		String temp = MRCP_BASIC_MESSAGE_TEMPLATE;
		temp = setChannelId(temp);
		temp = setSessionId(temp, mrcpSessionId);
		temp = setMessageLength(temp);
		return temp.getBytes();
	}

}
