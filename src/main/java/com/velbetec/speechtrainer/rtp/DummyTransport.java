/*
 * Implements Transport with no socket: close and send do nothing, and the local port is a random
 * even number.
 */
package com.velbetec.speechtrainer.rtp;

import com.velbetec.speechtrainer.TrainerApplication;

import java.net.InetAddress;

public class DummyTransport implements Transport {
	private final InetAddress address;
	private final int port;
	private final int localPort;

	public DummyTransport(final InetAddress address, final int port) {
		this.address = address;
		this.port = port;
		// Ranges over even values from 2048 to 34814; a draw of 100 gives (100 + 1024) * 2 = 2248.
		localPort = (TrainerApplication.getRandom().nextInt(16384) + 1024) * 2;
	}

	@Override
	public int getLocalPort() {
		return localPort;
	}


	@Override
	public int getPort() {
		return port;
	}

	@Override
	public InetAddress getAddress() {
		return address;
	}

	@Override
	public void close() {}

	@Override
	public void send(final RtpPacket rtpPacket) {}

}
