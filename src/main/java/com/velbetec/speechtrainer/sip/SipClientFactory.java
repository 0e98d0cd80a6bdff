/*
 * Picks FakeSipClient when the app config is in fake mode, and otherwise a RealSipClient, which
 * takes a pooled socket when constructed.
 */
package com.velbetec.speechtrainer.sip;

import com.velbetec.speechtrainer.TrainerApplication;

import java.io.IOException;

public class SipClientFactory {
	public static SipClient create() throws IOException {

		if (TrainerApplication.getAppConfig().isFakeMode()) {
			return new FakeSipClient();
		} else {
			return new RealSipClient();
		}
	}
}
