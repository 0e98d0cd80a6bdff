/*
 * Lets clients queue, cancel, halt and reset unit downloads by unit id.
 */
package com.velbetec.speechtrainer.downloadmanager;

public interface DownloadController {
	void requestDownload(long id, long version, String url);

	void cancelDownload(long id);

	void stop();

	void reset();
}
