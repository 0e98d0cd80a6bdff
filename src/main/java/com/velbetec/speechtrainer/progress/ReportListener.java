/*
 * Callbacks for a running report: start with its size, progress, and errors at a position.
 */
package com.velbetec.speechtrainer.progress;

public interface ReportListener
{
	void onStarted(long size);
	void onProgress(long position, int percent);
	void onError(long position, Exception error);
}
