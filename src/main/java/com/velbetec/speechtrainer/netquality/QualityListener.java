/*
 * Callback that receives the new level when a recorded round trip changes the computed network
 * quality.
 */
package com.velbetec.speechtrainer.netquality;

public interface QualityListener {
	void onQualityChanged(NetworkQuality quality);
}
