/*
 * Declares an RTP sender with a remote address and port, a local port, packet send and close.
 */
package com.velbetec.speechtrainer.rtp;

import java.io.IOException;
import java.net.InetAddress;

public interface Transport {
	int getLocalPort();
	int getPort();
	InetAddress getAddress();

	void close();

	void send(RtpPacket rtpPacket) throws IOException;

}
