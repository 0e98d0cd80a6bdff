/*
 * Pairs a dialog device node and the chosen user option with one recording's word results, file
 * path and its index among count recordings.
 */
package com.velbetec.speechtrainer.unit;

import com.velbetec.speechtrainer.mrcp.response.RecognitionResult.WordResult;

public class DialogRecording {

	public final DialogNodeDeviceSide dialogNode;

	public final DialogNodeUserSide userOption;

	public final int index;

	public final int count;

	public final WordResult[] segments;
	
	public final String path;

	public DialogRecording(DialogNodeDeviceSide node, DialogNodeUserSide option, int index, int count, WordResult[] segments, boolean recordingFinished, String path, boolean goodPoints) {
		this.dialogNode = node;
		this.userOption = option;
		this.index = index;
		this.count = count;
		this.segments = segments;
		this.path = path;
	}
	
	public String getFileName() {
		// The name comes from the option id, so option 7 gives "7.wav".
		return userOption.optionNodeId + ".wav";
	}
}
