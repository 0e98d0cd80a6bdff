/*
 * Opens TCP connections to the configured SIP server or to a given host and port. No sockets are
 * kept or reused: each getSocket or createSocket call constructs and connects a new one.
 */
package com.velbetec.speechtrainer.socket;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.TrainerApplication;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class SocketPool {

	public static class PoolableSocket extends Socket {
		public void recycle() {
		}
		
		/**
		 * Returns the first IPv4 address the host resolves to, or null when it has none.
		 */
		private static Inet4Address resolveInet4Address(String i_strHost) throws UnknownHostException {
			InetAddress[] arrAddr = InetAddress.getAllByName(i_strHost);
			for (InetAddress addr : arrAddr) {
				if (addr instanceof Inet4Address) {
					Logger.debug("SP_ST PoolableSocket", "\nAddress in getInet4AddressByName is %s\n", addr.toString());
					return (Inet4Address)addr;
				}
			}
			
			Logger.debug("SP_ST PoolableSocket", "\nNo Inet4Address found");
			return null;
		}
		
		/**
		 * Sets a 15-second read timeout and disables Nagle's algorithm, then connects with a
		 * 10-second connect timeout. Any IOException or RuntimeException closes the socket and is
		 * rethrown, so a failed constructor leaves no open socket behind.
		 */
		PoolableSocket(String host, int port) throws IOException {
			super();
			Logger.debug("SP_ST PoolableSocket", "Creating socket to " + host + ":" + port);
			try {
			setSoTimeout(15000);
			setTcpNoDelay(true);
			InetAddress addr = InetAddress.getByName(host);

			Logger.debug("SP_ST PoolableSocket", "\nInet4Address %s\n", addr.toString());

			SocketAddress socketAddress = new InetSocketAddress(host, port);

			Logger.debug("SP_ST PoolableSocket", "\nInetSocketAddress %s\n", socketAddress.toString());
			
			connect(socketAddress, 10000);

			Logger.debug("SP_ST PoolableSocket", "Socket connected to " + host + ":" + port + ". Remote IP is "+ getRemoteHostAddress());
			resolveInet4Address(host);
			} catch (IOException | RuntimeException e) {
				try {
					close();
				} catch (IOException ignored) {
				}
				throw e;
			}
		}

		/**
		 * Meant for use after connect has succeeded, when the remote address is an
		 * InetSocketAddress.
		 */
		private String getRemoteHostAddress() {
			SocketAddress remoteSocketAddress = getRemoteSocketAddress();
			InetSocketAddress inetSocketAddress = (InetSocketAddress) remoteSocketAddress;
			InetAddress inetAddress = inetSocketAddress.getAddress();
			String hostAddress = inetAddress.getHostAddress();
			return hostAddress;
		}
	}

	/**
	 * Uses the SIP server address and port from the app configuration.
	 */
	public synchronized static PoolableSocket getSocket() throws IOException {
		return getSocket(TrainerApplication.getAppConfig().getSipServerAddress(), TrainerApplication.getAppConfig().getServerPort());
	}
	
	public synchronized static PoolableSocket getSocket(String host, int port) throws IOException {
		return createSocket(host, port);
	}
	
	public synchronized static PoolableSocket createSocket(String host, int port) throws IOException {
		return new PoolableSocket(host, port); 
	}
	
}
