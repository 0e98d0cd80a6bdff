/*
 * Blocking reads of a server message from a Socket's input stream. readFixedBytes fills a buffer
 * of exactly the requested size, looping because one read may return fewer bytes. readHeader reads
 * byte by byte until CR LF CR LF and returns everything read, terminator included. Both throw
 * IOException if the stream ends first, and neither closes the socket.
 */
package com.velbetec.speechtrainer.net;

import app.telemetry.Logger;

import java.io.IOException;
import java.net.Socket;

public class SocketReader {
	/**
	 * Each state records how much of CR LF CR LF has matched so far; a mismatch returns to the
	 * start.
	 */
	private static enum HeaderState {
		LookingForFirstSlashR, // 0
		SawFirstSlashR, // 1
		SawFirstSlashR_And_FirstSlashN, // 2
		SawFirstSlashR_And_FirstSlashN_And_SecondSlashR, // 3
		Done // 4
	}
	
	/**
	 * With size 0 the loop runs once, read returns 0, readSoFar equals size, and an empty string
	 * is returned.
	 */
	public static String readFixedBytes(Socket socket, int size) throws IOException {
		byte[] bytes = new byte[size];
		int readSoFar = 0;
		do {
			int read = socket.getInputStream().read(bytes, readSoFar,
					size - readSoFar);
			if (read < 0) {
				throw new IOException(
						"End of stream before end of server message!");
			}
			readSoFar += read;
		} while (readSoFar != size);
		// Decodes with the platform default charset.
		String strHeader = new String(bytes);
		return strHeader;

	}

	public static String readHeader(Socket socket) throws IOException {
		StringBuilder headerToSubFolder = new StringBuilder();
		// Read one char at a time. Written as a trivial FSM to recognize
		// "\r\n\r\n"
		HeaderState state = HeaderState.LookingForFirstSlashR;
		do {
			int nextByte = socket.getInputStream().read();
			// A zero byte is treated like end of stream.
			if (nextByte <= 0) // EOF before the header was complete
			{
				Logger.error("SP_ST StreamReceiver", "TCP Header error: "
						+ headerToSubFolder.toString());
				throw new IOException(
						"End of stream before end of server message!");
			}
			// Each byte becomes one char, so "OK\r\n\r\n" returns those six chars, and multibyte
			// characters are not decoded.
			char nextChar = (char) nextByte;
			headerToSubFolder.append(nextChar);

			switch (state) {
			case LookingForFirstSlashR:
				if (nextChar == '\r')
					state = HeaderState.SawFirstSlashR;
				break;
			case SawFirstSlashR:
				if (nextChar == '\n')
					state = HeaderState.SawFirstSlashR_And_FirstSlashN;
				else
					state = HeaderState.LookingForFirstSlashR;
				break;
			case SawFirstSlashR_And_FirstSlashN:
				if (nextChar == '\r')
					state = HeaderState.SawFirstSlashR_And_FirstSlashN_And_SecondSlashR;
				else
					state = HeaderState.LookingForFirstSlashR;
				break;
			case SawFirstSlashR_And_FirstSlashN_And_SecondSlashR:
				if (nextChar == '\n')
					state = HeaderState.Done;
				else
					state = HeaderState.LookingForFirstSlashR;
				break;
			}

		} while (state != HeaderState.Done);

		return headerToSubFolder.toString();
	}
}
