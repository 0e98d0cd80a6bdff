/*
 * Holds the state of one SIP dialog. That state is the fixed local endpoint and call id, the
 * current SIP server, caller attributes, a request counter, and the server tag, MRCP server and
 * channel learned from replies. RealSipClient fills it and passes it to SipMessageBuilder and
 * SocketMrcpClient. Only the counter methods are synchronized, and the other fields have no
 * locking.
 */
package com.velbetec.speechtrainer.sip;

import app.telemetry.Logger;
import app.log.tags.LogTagNames;

import com.velbetec.speechtrainer.AgeGroup;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.UserGender;

public class SipSessionInfo {
	private final String callId;
	/**
	 * Starts at 0. nextRequestCount increments before returning, so the first call gives 1, and
	 * getRequestCount reads the last number handed out.
	 */
	private int requestCount = 0;
	private final String localAddress;
	private final int localPort;

	private String serverAddress;
	private int serverPort;
	/**
	 * Gender, age, language and userId stay empty strings until they are set.
	 */
	private String gender = "";
	private String ageGroup = "";
	private String asrLanguage = "";
	private String userId = "";

	private String serverTag;
	private String mrcpServerIp;
	private int mrcpServerPort;
	private String mrcpChannelId;

	public SipSessionInfo(final String localAddress, final int localPort, final String serverAddress, final int serverPort) {
		this.localAddress = localAddress;
		this.localPort = localPort;
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		callId = generateCallId();
		Logger.debug("SP_ST SipSessionInformation",
				String.format("Creating MrcpSession info: local address '%s:%d', server address: '%s:%d', call ID: %s",
						this.localAddress, this.localPort, this.serverAddress, this.serverPort, callId));
	}

	private static String generateCallId() {
		// Joins two random non-negative ints with "A", for example "123A456", and the result is
		// fixed for the life of the object.
		return Integer.toString(TrainerApplication.getRandom().nextInt(Integer.MAX_VALUE)) + "A"
				+ Integer.toString(TrainerApplication.getRandom().nextInt(Integer.MAX_VALUE));
	}

	public String getCallId() {
		return callId;
	}

	public synchronized int getRequestCount() {
		return requestCount;
	}

	public String getLocalAddress() {
		return localAddress;
	}

	public int getLocalPort() {
		return localPort;
	}

	public String getMrcpChannelId() {
		return mrcpChannelId;
	}

	public String getMrcpServerIp() {
		return mrcpServerIp;
	}

	public int getMrcpServerPort() {
		return mrcpServerPort;
	}

	public synchronized int nextRequestCount() {
		++requestCount;
		return requestCount;
	}

	public String getServerTag() {
		return serverTag;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public int getServerPort() {
		return serverPort;
	}

	public String getAgeGroup() {
		return ageGroup;
	}

	public String getGender() {
		return gender;
	}

	public String getAsrLanguage() {
		return asrLanguage;
	}

	/**
	 * userId "abc" gives ";com.velbetec.uid=abc".
	 */
	public String getUidParameter() {
		return ";com.velbetec.uid=" + userId;
	}

	/**
	 * Package-private, and RealSipClient calls it on a redirect to point the session at the
	 * contact address and port. The local address and port stay as first recorded.
	 */
	void setServerAddress(final String serverIp, final int serverPort) {
		this.serverAddress = serverIp;
		this.serverPort = serverPort;
	}


	public void setMrcpChannelId(final String mrcpChannelId) {
		Logger.debug("SP_ST SipSessionInformation",
				"Mrcp channel ID is " + mrcpChannelId);
		this.mrcpChannelId = mrcpChannelId;
	}

	/**
	 * The address is stored as given, and RealSipClient passes the SIP server's address.
	 */
	public void setMrcpServer(final String serverIp, final int serverPort) {

		Logger.debug("SP_ST SipSessionInformation",
				"MrcpServerIp is " + serverIp
				+ "MrcpServerPort is " + serverPort);
		this.mrcpServerIp = serverIp;
		this.mrcpServerPort = serverPort;
	}

	public void setServerTag(final String serverTag) {

		Logger.debug("SP_ST SipSessionInformation",
				"Server caller TAG is " + serverTag);
		this.serverTag = serverTag;

	}

	public void setAgeGroup(final AgeGroup ageGroup) {
		String ageCode = null;
		// KID, TEEN and ADULT map to "1", "2" and "3". Switching on a null enum throws
		// NullPointerException. A value with no code is logged, and the previous code, empty by
		// default, is kept.
		switch (ageGroup) {
		case KID:
			ageCode = "1";
			break;
		case TEEN:
			ageCode = "2";
			break;
		case ADULT:
			ageCode = "3";
			break;
		default:
			Logger.error(LogTagNames.GENDER_AGE_TAG, "missing corresponding key for " + ageGroup.name()
					+ "option");
			return;
		}

		this.ageGroup = ageCode;

	}

	public void setGender(final UserGender gender) {
		String genderCode = null;
		// MALE maps to "m" and FEMALE to "f", and other values and null behave as in setAgeGroup.
		switch (gender) {
		case MALE:
			genderCode = "m";
			break;
		case FEMALE:
			genderCode = "f";
			break;
		default:
			Logger.error(LogTagNames.GENDER_AGE_TAG, "missing corresponding key for " + gender.name()
					+ "option");
			return;
		}

		this.gender = genderCode;
	}

	public void setAsrLanguage(final String asrLanguage) {
		this.asrLanguage = asrLanguage;
	}

	public SipSessionInfo setUserId(final String userId) {
		this.userId = userId;
		return this;
	}

}
