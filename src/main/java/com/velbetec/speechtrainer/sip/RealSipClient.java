/*
 * Runs SIP signalling over a pooled socket to set up an MRCP session. open sends INVITE, skips
 * provisional replies and ACKs any final reply. On success it records the MRCP port and channel
 * from the body and binds a UDP RTP channel, while a redirect reopens the socket at the new
 * address and retries. keepAlive sends OPTIONS, and close sends BYE when connected, each reading
 * one final reply. The SipSessionInfo is handed to SipMessageBuilder, so state set on it here,
 * such as the server tag, can reach later requests.
 */
package com.velbetec.speechtrainer.sip;

import app.telemetry.Logger;

import com.velbetec.payments.alipay.deprecated.AlipaySigner;
import com.velbetec.speechtrainer.AppSettings;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.mrcp.MrcpClient;
import com.velbetec.speechtrainer.mrcp.SocketMrcpClient;
import com.velbetec.speechtrainer.net.SocketReader;
import com.velbetec.speechtrainer.rtp.Transport;
import com.velbetec.speechtrainer.rtp.UdpTransport;
import com.velbetec.speechtrainer.sip.response.ContentResponse;
import com.velbetec.speechtrainer.sip.response.MrcpSessionResponse;
import com.velbetec.speechtrainer.sip.response.SipResponse;
import com.velbetec.speechtrainer.socket.SocketPool;
import com.velbetec.speechtrainer.socket.SocketPool.PoolableSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.UnknownHostException;

class RealSipClient implements SipClient {

	/**
	 * Lets readResponse stay generic: INVITE parses an MrcpSessionResponse, OPTIONS discards the
	 * body, and BYE wraps it in a ContentResponse.
	 */
	private interface BodyParser {
		public ContentResponse parse(String bodyText) throws IOException;
	}

	private interface StatusLineParser {
		public SipResponse parse(String headers) throws IOException;
	}

	private static class ParsedResponse {
		public final SipResponse statusLine;
		public final ContentResponse body;

		public ParsedResponse(SipResponse statusLine, ContentResponse body) {
			this.statusLine = statusLine;
			this.body = body;
		}
	}

	/**
	 * Replaced with a new pooled socket on each redirect.
	 */
	private PoolableSocket socket;
	private final SipSessionInfo session;
	private final SipMessageBuilder requestBuilder;
	/**
	 * Counts redirects in a row, and is reset by a 2xx and by every 1xx reply that readResponse
	 * skips.
	 */
	private int redirectCount = 0;
	/**
	 * Set by a 2xx reply to INVITE, and close sends BYE only while it is true.
	 */
	private boolean connected = false;
	private Transport rtpChannel;

	public RealSipClient() throws IOException {
		socket = SocketPool.getSocket();
		// The session records the socket's local and remote endpoints, taking the remote one as
		// the initial SIP server.
		session = new SipSessionInfo(socket.getLocalAddress().getHostAddress(),
				socket.getLocalPort(), socket.getInetAddress().getHostAddress(),
				socket.getPort());
		final AppSettings appConfig = TrainerApplication.getAppConfig();
		session.setGender(appConfig.getUserGender());
		session.setAgeGroup(appConfig.getUserAgeGroup());
		session.setAsrLanguage(appConfig.getAsrReportLanguage());
		// User id is the device id followed by the MD5 hex of the account (user) name.
		session.setUserId(TrainerApplication.getPlatformInfo().getDeviceId()
				+ AlipaySigner.md5Hex(TrainerApplication.getUnitsService().getLastName()));

		requestBuilder = new SipMessageBuilder(session);
	}

	private void sendAck() throws IOException {
		final OutputStream out = socket.getOutputStream();
		out.write(requestBuilder.buildAck());
	}

	private void invite() throws IOException {
		// Even value from 4000 to 11998, sent in the offer and bound by openRtpSocket.
		final int localRtpPort = newLocalRtpPort();

		final ParsedResponse response;
		// On success endSipRoundtrip runs and then cancelSipRoundtrip runs in finally. On an
		// exception only cancel follows start.
		TrainerApplication.getNetworkMonitor().startSipRoundtrip();
		try {
			socket.getOutputStream().write(requestBuilder.buildInvite(localRtpPort));
			response = this.readResponse(
					new StatusLineParser() {
						@Override
						public SipResponse parse(String headers) throws IOException {
							return new SipResponse(headers);
						}
					},
					new BodyParser() {
						@Override
						public ContentResponse parse(String bodyText) throws IOException {
							return new MrcpSessionResponse(bodyText);
						}
					}
					);
			TrainerApplication.getNetworkMonitor().endSipRoundtrip();
		} finally {
			TrainerApplication.getNetworkMonitor().cancelSipRoundtrip();
		}

		// Every final reply, error replies included, has its server tag stored and an ACK sent
		// before its status is acted on.
		if (response.statusLine.status >= 200) {
			//acknowledge packet received
			session.setServerTag(response.statusLine.toTag);
			sendAck();
		}

		if (response.statusLine.status >= 200
				&& response.statusLine.status <= 299) {
			//success!
			Logger.debug("SP_ST SipClient", "Got OK response from SIP");
			redirectCount = 0;
			connected = true;

			final MrcpSessionResponse body = (MrcpSessionResponse) response.body;
			// The MRCP server shares the SIP server's address, and only the port comes from the
			// body.
			session.setMrcpServer(session.getServerAddress(), body.applicationPort);
			session.setMrcpChannelId(body.channelId);

			// rtpPort is the server's port and localRtpPort is the one just offered, so the
			// channel binds to what INVITE advertised.
			openRtpSocket(body.rtpPort, localRtpPort);
		} else if (response.statusLine.status >= 300
				&& response.statusLine.status <= 399) {
			//redirect
			++redirectCount;
			// The tenth redirect in a row throws, and with fewer the invite is retried.
			if (redirectCount == 10) {
				throw new SocketException(
						"Got too many redirections requests!");
			}
			Logger.debug("SP_ST SipClient",
					"Got REDIRECT response to " + response.statusLine.contactIp
					+ ":" + response.statusLine.contactPort);
			//the server requested us to try to invite them at a new address. Try again.
			close();
			session.setServerAddress(response.statusLine.contactIp, response.statusLine.contactPort);
			socket = SocketPool.getSocket(session.getServerAddress(), session.getServerPort());
			// Retries recursively with a fresh local RTP port, and the redirect limit bounds the
			// depth.
			invite();
			return;
		} else if (response.statusLine.status >= 400
				&& response.statusLine.status <= 499) {
			//unauthorized
			Logger.warning("SP_ST SipClient",
					"Got unauthorized response from server!");
			// The socket is closed and recycled before the caller sees the error.
			close();
			throw new SecurityException(
					"You are not authorized to use this ASR server!");
		} else if (response.statusLine.status >= 500
				&& response.statusLine.status <= 599) {
			//server unavailable
			Logger.warning("SP_ST SipClient",
					"Got server-unavailable response from server!");
			close();
			throw new IOException("Server is unavailable!");
		} else {
			//all other errors
			Logger.warning("SP_ST SipClient",
					"Got unknown HTTP response from server! Response "
							+ response.statusLine.status + "\n"
							+ response.statusLine.header);
			// Covers any status outside 200 to 599.
			close();
			throw new SocketException(
					"Got unknown HTTP response from server! Response "
							+ response.statusLine.status);
		}
	}


	private synchronized void openRtpSocket(int port, int localPort)
			throws SocketException, UnknownHostException {

		// The previous channel is closed first so its local port is released before another is
		// bound.
		if (rtpChannel != null) {
			rtpChannel.close();
			rtpChannel = null;
		}
		Logger.debug("SP_ST SipClient",
				"Creating RTP socket to " + session.getServerAddress() + ":"
						+ port + " from local port:" + localPort);
		rtpChannel = new UdpTransport(session.getServerAddress(), port, localPort);
	}

	private int newLocalRtpPort() {
		// nextInt(4000) gives 0 to 3999, so a draw of 1234 yields 1234 * 2 + 4000 = 6468.
		return TrainerApplication.getRandom().nextInt(4000) * 2 + 4000;
	}


	private ParsedResponse readResponse(StatusLineParser statusLineParser,
			BodyParser bodyParser) throws IOException {
		// Loops past provisional 1xx replies until a final one arrives.
		while (true) {
			final String statusLine = SocketReader.readHeader(socket);
			final SipResponse response = statusLineParser.parse(statusLine);
			final String body;
			if (response.contentLength > 0) {
				// The body is read even for 1xx replies, so the next header read starts at the
				// next message and not inside this body.
				body = SocketReader.readFixedBytes(socket, response.contentLength);
			} else {
				body = null;
			}

			if (response.status >= 100 && response.status <= 199) { /* still connecting */
				redirectCount = 0;
				Logger.debug("SP_ST SipClient", "Got waiting response. Will continue to wait");
				/* try again */
			} else {
				/* parse body */
				final ContentResponse parsedBody;
				if (response.contentLength > 0) {
					// The parser sees the raw body only when Content-Length is positive, and
					// otherwise the parsed body is null.
					parsedBody = bodyParser.parse(body);
				} else {
					parsedBody = null;
				}

				return new ParsedResponse(response, parsedBody);
			}
		}
	}


	/**
	 * Sends OPTIONS and waits for one final reply. The reply is discarded, so only I/O failures
	 * reach the caller.
	 */
	@Override
	public void keepAlive() throws IOException {
		TrainerApplication.getNetworkMonitor().startSipRoundtrip();
		try {
			socket.getOutputStream().write(requestBuilder.buildOptions());
			readResponse(
					new StatusLineParser() {
						@Override
						public SipResponse parse(String headers) throws IOException {
							return new SipResponse(headers);
						}
					},
					new BodyParser() {
						@Override
						public ContentResponse parse(String body) {
							return null;
						}
					}
					);
			TrainerApplication.getNetworkMonitor().endSipRoundtrip();
		} finally {
			TrainerApplication.getNetworkMonitor().cancelSipRoundtrip();
		}
	}

	@Override
	public MrcpClient open() throws IOException {
		// Returns a client only after a 2xx reply to INVITE, because every other outcome throws.
		invite();
		return new SocketMrcpClient(session, rtpChannel);
	}

	@Override
	public void close() {
		try {
			// BYE and its reply are exchanged only for an established dialog, and the RTP channel
			// is closed before that.
			if (connected) {
				Logger.debug("SP_ST SipClient", "Closing RTP socket");
				if (rtpChannel != null) {
					rtpChannel.close();
				}
				Logger.debug("SP_ST SipClient", "Closing SIP session");
				final OutputStream out = socket.getOutputStream();

				out.write(requestBuilder.buildBye());
				readResponse(
						new StatusLineParser() {
							@Override
							public SipResponse parse(String headers) throws IOException {
								return new SipResponse(headers);
							}
						},
						new BodyParser() {
							@Override
							public ContentResponse parse(
									String body) {
								return new ContentResponse(body);
							}
						}
						);
			}
			socket.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		// Sits outside the try, so it runs after a caught IOException as well.
		socket.recycle();
	}

}
