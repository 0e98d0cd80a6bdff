/*
 * Receives a unit download's percent progress, its completion, or its failure with response code
 * and exception, each keyed by unit id.
 */
package com.velbetec.speechtrainer.downloadmanager;

public interface DownloadCallback {

	public void onProgress(long id, int progress);

	public void onDownloadFinished(long id);

	public void onDownloadError(long id, int responseCode, Exception ex);
}
