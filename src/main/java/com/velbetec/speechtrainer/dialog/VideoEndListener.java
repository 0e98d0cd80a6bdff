package com.velbetec.speechtrainer.dialog;

/**
 * Listener used to call when the video ends
 */
public interface VideoEndListener {
	/**
	 * Called when the video has ended
	 */
	void onVideoEnded();

	/***
	 * Called when video is about to end.
	 */
	void onVideoAboutToEnd();

}
