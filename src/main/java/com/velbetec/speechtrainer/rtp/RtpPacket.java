/*
 * Writes an RTP fixed header into a caller-supplied byte array and tracks how many of its bytes
 * make up the packet. Construction stamps version 2, payload type 15, sequence 1 and a random
 * timestamp and SSRC. The setters then rewrite single header fields in place.
 */
package com.velbetec.speechtrainer.rtp;

import com.velbetec.speechtrainer.TrainerApplication;

public class RtpPacket {

	private static byte setBit(final boolean value, final byte oldByte, final int offset) {
		return (byte) (value ? oldByte | (1 << offset) : oldByte & ~(1 << offset));
	}

	/**
	 * Stores n big-endian in data[start] through data[length - 1], where length is an end index,
	 * not a count. Sequence 1 at (2, 4) sets data[2] = 0 and data[3] = 1.
	 */
	private static void writeBytes(int n, final byte[] data, final int start, final int length) {
		String src = "";

		for (int i = length - 1; i >= start; --i) {
			data[i] = (byte) (n % 256);
			n >>= 8;
		}

		for (int i = start; i < length; ++i) {
			src = src + data[i] + ",";
		}
	}

	byte[] data;
	int length;

	public RtpPacket(final byte[] data, final int length) {
		this.data = data;
		this.length = length;
		// Raised to 12 so the header setters write during construction, which means data must hold
		// at least 12 bytes.
		if (length < 12) {
			this.length = 12;
		}
		initWithPayloadType(15);
	}

	public int getCsrcCount() {
		return length >= 12 ? data[0] & 0xF : 0;
	}

	public int getHeaderLength() {
		// The header is 12 fixed bytes plus 4 per CSRC, so a CSRC count of 2 gives 20.
		return length >= 12 ? 12 + getCsrcCount() * 4 : length;
	}

	public int getLength() {
		return length;
	}

	public int getPayloadLength() {
		return length >= 12 ? length - getHeaderLength() : 0;
	}

	public void initWithPayloadType(final int payloadType) {
		init(payloadType, TrainerApplication.getRandom().nextInt(Integer.MAX_VALUE));
	}

	public void init(final int payloadType, final int ssrc) {
		setHeader(payloadType, (short) 1, TrainerApplication.getRandom().nextInt(0xFFFFFFF), ssrc);
	}

	public void setHeader(final int payloadType, final short sequenceNumber, final int timestamp, final int ssrc) {
		setVersion(2);
		setPayloadType(payloadType);
		setSequenceNumber(sequenceNumber);
		setTimestamp(timestamp);
		setSsrc(ssrc);
	}

	public void setMarker(final boolean marker) {
		if (length >= 12) {
			data[1] = setBit(marker, data[1], 7);
		}
	}

	public void setPayloadLength(final int length) {
		// A 160-byte payload after a 12-byte header gives a length of 172.
		this.length = getHeaderLength() + length;
	}

	public void setPayloadType(final int payloadType) {
		if (length >= 12) {
			data[1] = (byte) ((data[1] & 0x80) | (payloadType & 0x7F));
		}
	}

	public void setSequenceNumber(final short sequenceNumber) {
		if (length >= 12) {
			writeBytes(sequenceNumber, data, 2, 4);
		}
	}

	public void setSsrc(final int ssrc) {
		if (length >= 12) {
			writeBytes(ssrc, data, 8, 12);
		}
	}

	public void setTimestamp(final int timestamp) {
		if (length >= 12) {
			writeBytes(timestamp, data, 4, 8);
		}
	}

	public void setVersion(final int version) {
		if (length >= 12) {
			// Keeps the low 6 bits, and version 2 puts binary 10 in the top two bits.
			data[0] = (byte) ((data[0] & 0x3F) | ((version & 3) << 6));
		}
	}
}
