/*
 * Renders the SIP requests a TCP client sends for a speech-recognition session: INVITE with an SDP
 * body, ACK, BYE and OPTIONS. Each message is a fixed CRLF template whose %name% tags are filled
 * by small replace helpers. Addresses, ports, call id, server tag and CSeq come from the shared
 * SipSessionInfo, codec fields from the codec chosen at construction, and sampling rate, user
 * agent and auth values from TrainerApplication services. The build methods return the text as
 * bytes in the platform default charset.
 */
package com.velbetec.speechtrainer.sip;

import android.text.TextUtils;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.codecs.Codec;
import com.velbetec.speechtrainer.codecs.CodecFactory;

public class SipMessageBuilder {
	
	/*ID tags*/
	private static final String CLIENT_IP = "%clientIp%";
	/**
	 * String.replace substitutes every occurrence, so one call fills a tag used on several lines,
	 * such as %clientIp% in Via, From and Contact.
	 */
	private static final String SERVER_IP = "%serverIp%";
	private static final String COUNTER = "%cseq%";
	private static final String RTP_PORT = "%localRtpPort%";
	private static final String CLIENT_PORT = "%clientPort%";
	private static final String SERVER_PORT = "%serverPort%";
	private static final String CALL_ID = "%callId%";
	private static final String AUTH_KEY = "%auth_key%";
	private static final String AUTH_SIG = "%auth_sig%";
	private static final String SERVER_TAG = "%tag%";
	private static final String CODEC_RTP_NUMBER = "%codecRtpNumber%";
	private static final String CODEC_NAME = "%codecName%";
	private static final String USER_AGENT = "%useragent%";
	private static final String CONTENT_LENGTH = "%contentLength%";
	private static final String AUDIO_SAMPLING_RATE = "%audioSamplingRate%";
	
	/*Methods*/
	private static final String INVITE_FORMAT = 
		"INVITE sip:%serverIp%:%serverPort% SIP/2.0\r\n" +
		"Via: SIP/2.0/TCP %clientIp%:%clientPort%; rport; branch=z9hG4bK74bf9\r\n" +
		"Max-Forwards: 70\r\n" +
		"To: sip:%serverIp%:%serverPort%\r\n" +
		"From: sip:%clientIp%:%clientPort%;tag=1928301774\r\n" +
		"Call-ID: %callId%\r\n" +
		"User-Agent: %useragent%\r\n" +
		"CSeq: %cseq% INVITE\r\n" +
		"Contact: <sip:%clientIp%:%clientPort%>\r\n" +
		"Content-Type: application/sdp\r\n" +
		"Content-Length: %contentLength%\r\n\r\n";	// CRLF between header and body
	
	/**
	 * Body of the INVITE: an MRCPv2 control channel for the speechrecog resource, plus a send-only
	 * audio stream whose port, payload number, codec name and sampling rate are filled per call.
	 */
	private static final String SDP_BODY_FORMAT =
		"v=0\r\n" +
		"o=userId123456 2890844526 2890842809 IN IP4 %clientIp%\r\n" +
		"s=-\r\n" +
		"c=IN IP4 %clientIp%\r\n" +
		"a=key:%auth_key%\r\n" +
		"a=sig:%auth_sig%\r\n" +
		"m=application 9 TCP/MRCPv2 1\r\n" +
		"a=setup:active\r\n" +
		"a=connection:new\r\n" +
		"a=resource:speechrecog\r\n" +
		"a=cmid:1\r\n" +
		"m=audio %localRtpPort% RTP/AVP %codecRtpNumber%\r\n" +
		"a=rtpmap:%codecRtpNumber% %codecName%/%audioSamplingRate%\r\n" +
		"a=sendonly\r\n" +
		"a=mid:1\r\n";
	
	/**
	 * ACK, BYE and OPTIONS carry no body, so their Content-Length is fixed at 0 and only header
	 * tags are filled.
	 */
	private static final String ACK_FORMAT =
		"ACK sip:%serverIp%:%serverPort% SIP/2.0\r\n" +
		"Via: SIP/2.0/TCP %clientIp%:%clientPort%;rport;branch=z9hG4bK74bf9\r\n" +
		"Max-Forwards: 70\r\n" +
		"From: sip:%clientIp%:%clientPort%;tag=1928301774\r\n" +
		"To: sip:%serverIp%:%serverPort%; tag=%tag%\r\n" +
		"Call-ID: %callId%\r\n" +
		"CSeq: %cseq% ACK\r\n" +
		"Content-Length: 0\r\n\r\n";
	
	private static final String BYE_FORMAT =
		"BYE sip:%serverIp%:%serverPort% SIP/2.0\r\n" +
		"Via: SIP/2.0/TCP %clientIp%:%clientPort%; rport; branch=z9hG4bK74bf9\r\n" +
		"Max-Forwards: 70\r\n" +
		"From: sip:%clientIp%:%clientPort%;tag=1928301774\r\n" +
		"To: sip:%serverIp%:%serverPort%; tag=%tag%\r\n" +
		"Call-ID: %callId%\r\n" +
		"CSeq: %cseq% BYE\r\n" +
		"Content-Length: 0\r\n\r\n";

	private static final String OPTIONS_FORMAT = 
		"OPTIONS sip:%serverIp%:%serverPort% SIP/2.0\r\n" +
		"Via: SIP/2.0/TCP %clientIp%:%clientPort%;rport;branch=z9hG4bK74bf9\r\n" +
		"Max-Forwards: 70\r\n" +
		"From: sip:%clientIp%:%clientPort%;tag=1928301774\r\n" +
		"To: sip:%serverIp%:%serverPort%; tag=%tag%\r\n" +
		"Call-ID: %callId%\r\n" +
		"CSeq: %cseq% OPTIONS\r\n" +
		"Content-Length: 0\r\n\r\n";

	private final SipSessionInfo sessionInfo;
	private final Codec codec;
	
	public SipMessageBuilder(SipSessionInfo sessionInfo) {
		this.sessionInfo = sessionInfo;
		// The codec is read once here, so every message from this instance uses the same codec
		// name and payload number.
		codec = CodecFactory.getCodecInfo();
	}
	
	/**
	 * The key and signature go into the SDP a=key and a=sig lines; the log lines never print their
	 * values. Both come from the LMS sign-in (RemoteResourceKey and RemoteResourceSignature).
	 */
	private String replaceAuth(String str) {
		Logger.debug("SP_ST TcpMessages", "Will use key: <hidden>");
		Logger.debug("SP_ST TcpMessages", "Will use sig: <hidden>");
		return str
			.replace(AUTH_KEY, TrainerApplication.getUnitsService().getDisplayName())
			.replace(AUTH_SIG, TrainerApplication.getUnitsService().getEmail());
	}

	private String replaceCseq(String str, int cseq) {
		return str.replace(COUNTER, Integer.toString(cseq));		
	}

	private String replaceCallId(String str) {
		return str.replace(CALL_ID, sessionInfo.getCallId());
	}
	
	private String replaceCodecName(String str) {
		return str.replace(CODEC_NAME, codec.getName());
	}
	
	private String replaceContentLength(String str, int contentLength) {
		return str.replace(CONTENT_LENGTH, Integer.toString(contentLength, 10));
	}

	private String replaceClientIp(String str) {
		return str.replace(CLIENT_IP, sessionInfo.getLocalAddress());
	}

	private String replaceLocalRtpPort(String str, int localRtpPort) {
		return str.replace(RTP_PORT, Integer.toString(localRtpPort, 10));
	}
	
	private String replaceClientPort(String str) {
		return str.replace(CLIENT_PORT, Integer.toString(sessionInfo.getLocalPort(), 10));
	}
	
	private String replaceCodecRtpNumber(String str) {
		return str.replace(CODEC_RTP_NUMBER, Integer.toString(codec.getTypeId()));
	}

	private String replaceAudioSamplingRate(String str) {
		return str.replace(AUDIO_SAMPLING_RATE, Integer.toString(TrainerApplication.getAppConfig().getSamplingRate()));
	}

	private String replaceTag(String str) {
		String tag = sessionInfo.getServerTag();
		// With no server tag yet, the %tag% text stays in the To line as is.
		if (!TextUtils.isEmpty(tag)) {
			return str.replace(SERVER_TAG, tag);
		}
		return str;
	}

	private String replaceServerIp(String str) {
		return str.replace(SERVER_IP, sessionInfo.getServerAddress());
	}
	
	private String replaceServerPort(String str) {
		return str.replace(SERVER_PORT, Integer.toString(sessionInfo.getServerPort(), 10));
	}
	
	private String replaceUserAgent(String str) {
		return str.replace(USER_AGENT, TrainerApplication.getPlatformInfo().getUserAgent());
	}
	
	/**
	 * The body is built first because it must be fully substituted before it is measured; each
	 * replacement changes its length.
	 */
	public byte[] buildInvite(int localRtpPort) {
		String sdpBody = replaceAuth(
				 replaceLocalRtpPort(
				  replaceAudioSamplingRate(
				   replaceCodecName(
					replaceCodecRtpNumber(
					 replaceClientIp(SDP_BODY_FORMAT)))),
				  localRtpPort)); 
		// Each INVITE takes a fresh CSeq from nextRequestCount.
		String ret =
			replaceUserAgent(
			 replaceCseq(
			  replaceCallId(
			   replaceClientPort(
				replaceClientIp(
				 replaceServerPort(
				  replaceServerIp(INVITE_FORMAT))))),
			  sessionInfo.nextRequestCount()));
		// This counts bytes rather than characters, matching what is sent. A body of 310 ASCII
		// characters gives "Content-Length: 310".
		int contentLength = sdpBody.getBytes().length;
		// Content-length is for the body (according to SIP spec). We need to fill it inline replacing the CONTENT_LENGTH
		// tag in the header.
		ret = replaceContentLength(ret, contentLength);
		// The body is appended only after the length is filled, so the %contentLength% search sees
		// just the header. The template already ends the header with the blank CRLF line.
		ret = ret + sdpBody;
		return ret.getBytes();
	}

	/**
	 * ACK reads getRequestCount instead of calling nextRequestCount. It therefore does not advance
	 * the counter and reuses the CSeq number of the last request sent, as SIP expects for the ACK
	 * of an INVITE.
	 */
	public byte[] buildAck() {
		String ret =
			replaceTag(
			 replaceCallId(
			  replaceClientPort(
			   replaceClientIp(
				replaceServerPort(
				 replaceCseq(
				   replaceServerIp(ACK_FORMAT),
				   sessionInfo.getRequestCount())))))); 
		return ret.getBytes();
	}

	/**
	 * BYE takes a fresh value from nextRequestCount rather than reusing the current count as ACK
	 * does.
	 */
	public byte[] buildBye() {
		String ret =
			replaceTag(
			 replaceCallId(
			  replaceClientPort(
			   replaceClientIp(
				replaceServerPort(
				 replaceCseq(
				   replaceServerIp(BYE_FORMAT),
				   sessionInfo.nextRequestCount())))))); 
		return ret.getBytes();
	}
	
	/**
	 * OPTIONS uses the same chain as BYE, including its own nextRequestCount value.
	 */
	public byte[] buildOptions() {
		String ret =
			replaceTag(
			 replaceCallId(
			  replaceClientPort(
			   replaceClientIp(
				replaceServerPort(
				 replaceCseq(
				   replaceServerIp(OPTIONS_FORMAT),
				   sessionInfo.nextRequestCount())))))); 
		return ret.getBytes();
	}
}
