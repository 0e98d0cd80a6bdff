/*
 * Sends RTP packets over UDP to one fixed remote address and port, from a socket bound to a chosen
 * local port.
 */
package com.velbetec.speechtrainer.rtp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpTransport implements Transport {

	private final InetAddress address;
	private final int port;
	private final DatagramSocket socket;

	public UdpTransport(final String ipAddress, final int port, final int localPort) throws SocketException, UnknownHostException {
		address = InetAddress.getByName(ipAddress);
		this.port = port;
		// The socket is created unbound so SO_REUSEADDR can be set before bind, since the option's
		// effect is only defined when it is set before binding.
		socket = new DatagramSocket((SocketAddress) null);
		socket.setReuseAddress(true);
		// Binds on the wildcard address, and getLocalPort then reports the port actually bound.
		socket.bind(new InetSocketAddress(localPort));
	}

	@Override
	public int getLocalPort() {
		return socket.getLocalPort();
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
	public void close() {
		socket.close();
	}

	@Override
	public void send(final RtpPacket rtpPacket) throws IOException {

		final DatagramPacket packet = new DatagramPacket(new byte[1024], 0, 1024);
		packet.setData(rtpPacket.data);
		// Must follow setData, which resets the length to the whole array. Only the first length
		// bytes are sent, and a length beyond the array throws IllegalArgumentException.
		packet.setLength(rtpPacket.length);
		packet.setAddress(address);
		packet.setPort(port);
		socket.send(packet);
	}

}
