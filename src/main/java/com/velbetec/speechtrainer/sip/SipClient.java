/*
 * Defines the SIP client lifecycle: open returns an MrcpClient for a new session, keepAlive pings,
 * and close ends it.
 */
package com.velbetec.speechtrainer.sip;

import com.velbetec.speechtrainer.mrcp.MrcpClient;

import java.io.IOException;

public interface SipClient {
	
	public void keepAlive() throws IOException;
	public MrcpClient open() throws IOException;
	public void close();
}
