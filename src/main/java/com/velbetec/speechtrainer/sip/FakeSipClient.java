/*
 * Stands in for a SIP client with no network. Each call only sleeps for a short random time, and
 * open returns a FakeMrcpClient over a DummyTransport to the local host on port 5060.
 */
package com.velbetec.speechtrainer.sip;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.mrcp.FakeMrcpClient;
import com.velbetec.speechtrainer.mrcp.MrcpClient;
import com.velbetec.speechtrainer.rtp.DummyTransport;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class FakeSipClient implements SipClient {

	@Override
	public void keepAlive() {
		// Sleeps 100-199 ms. An interrupt is printed and the interrupt flag, which sleep has
		// cleared, is set again.
		final int ms = TrainerApplication.getRandom().nextInt(100) + 100;
		try {
			Thread.sleep(ms);
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}

	}

	@Override
	public MrcpClient open() throws UnknownHostException {
		// Sleeps 150 to 1649 ms, and an interrupt is handled as in keepAlive.
		final int ms = TrainerApplication.getRandom().nextInt(1500) + 150;
		try {
			Thread.sleep(ms);
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		// getLocalHost can throw UnknownHostException, which open passes on.
		return new FakeMrcpClient(new DummyTransport(InetAddress.getLocalHost(), 5060));
	}

	@Override
	public void close() {
		// Sleeps 50 to 149 ms.
		final int ms = TrainerApplication.getRandom().nextInt(100) + 50;
		try {
			Thread.sleep(ms);
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}
}
