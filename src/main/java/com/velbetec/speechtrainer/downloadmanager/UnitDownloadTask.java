/*
 * Background task that gets a unit's download URL from the training session, streams the response
 * into baseDir plus fileName, and reports through the callback. doInBackground connects, retries
 * once with an encoded URL if the first attempt didn't return HTTP 200, then copies in 8 KB chunks
 * while the service's running flag stays set, publishing whole-percent progress and one-time
 * analytics milestones. Any exception marks the task failed and keeps the exception. onPostExecute
 * then calls onDownloadFinished or onDownloadError on the main thread, but only while the service
 * is still running.
 */
package com.velbetec.speechtrainer.downloadmanager;

import android.os.AsyncTask;

import app.analytics.event.EventName;
import app.purchase.LmsException;
import app.telemetry.Logger;

import com.velbetec.speechtrainer.TrainerApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads a unit's zip file into the download directory.
 */
public class UnitDownloadTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Log tag.
     */
    private static final String TAG = UnitDownloadTask.class
            .getSimpleName();

    /**
     * The ID of the unit to download.
     */
    private long unitId;

    /**
     * The version of the unit to download.
     */
    private long version;

    /**
     * Directory of the download location.
     */
    private String baseDir;

    /**
     * The name of the file for saving the downloaded unit.
     * <p>
     * This name is selected by the {@link DownloadItem}.
     */
    private String fileName;

    /**
     * Receiver of the download's progress and result.
     */
    private DownloadCallback callback;

    /**
     * Stays 0 until a connection returns a status, so 0 means no response was received.
     */
    private int responseCode;
    private URL url;
    private HttpURLConnection connection;
    /**
     * Byte count from the response headers; HttpURLConnection gives -1 when the server sends none.
     */
    private int contentLength;
    // True if download responded with no errors
    private boolean succeeded = true;
    // throwable error for onPostExecute to know what went wrong
    private Exception error = null;
    /**
     * These three flags make each analytics milestone fire at most once per task.
     */
    private boolean firstDataPending = true;
    private boolean reached50 = false;
    private boolean reached75 = false;

    /**
     * @param id ID of the unit to download.
     * @param callback Receiver of the download's progress and result.
     */
    public UnitDownloadTask(long id, long version, String baseDir, String fileName,
                            DownloadCallback callback) {
        super();
        unitId = id;
        this.version = version;
        this.baseDir = baseDir;
        this.fileName = fileName;
        this.callback = callback;
        responseCode = 0;
    }

    /**
     * Connect and read each time out after 7500 ms. The url, connection, contentLength and
     * responseCode fields are overwritten on every call, so after a retry they describe the second
     * attempt.
     */
    private void openConnection(String urlString) throws IOException {
        url = new URL(urlString);
        connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setReadTimeout(7500);
        connection.setConnectTimeout(7500);
        connection.connect();
        contentLength = connection.getContentLength();
        responseCode = connection.getResponseCode();
    }

    /**
     * fetchReport supplies the download URL for this unit and version; any exception it throws,
     * including LmsException, ends in the catch blocks below.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        succeeded = true;
        try {
            Logger.debug(TAG, "Started downloading unit with ID - %s",
                    String.valueOf(unitId));

            String urlString = TrainerApplication.getTrainingSession().fetchReport(
                    unitId, version);

            try {
                openConnection(urlString);
            } catch (Exception e) {
                // The first failure is only logged, so the encoded retry below still gets its
                // chance.
                Logger.debug(
                        TAG,
                        String.format("Open connection to download file - %s failed for the url recieved from server will make another attempt to download file using url encoding\nMight be encoding problem please check the file name",
                                urlString));
            }
            // If the first attempt threw before getting a response, responseCode is still 0 and
            // this retry runs. The retry uses the URL with its components percent-encoded.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                try {
                    URL rawUrl = new URL(urlString);
                    // The seven-argument URI constructor quotes characters that are illegal in
                    // each component, and toASCIIString percent-encodes non-ASCII ones; for
                    // example, a space in the path becomes %20.
                    openConnection(new URI(rawUrl.getProtocol(), rawUrl.getUserInfo(),
                            rawUrl.getHost(), rawUrl.getPort(), rawUrl.getPath(),
                            rawUrl.getQuery(), rawUrl.getRef()).toASCIIString());
                } catch (UnsupportedEncodingException e) {
                    Logger.debug(
                            TAG,
                            "Couldn't encode the given string using apache URLEncoder class");
                } catch (Exception e) {
                    Logger.debug(TAG,
                            "Failed to encode the file even after proper encoding");
                }
            }

            // Uses the connection left by the last attempt that opened one; for status codes of
            // 400 and above, getInputStream throws, and that exception is handled by the
            // IOException catch.
            InputStream apkIs = connection.getInputStream();
            FileOutputStream fos = null;
            try {

            // Save the data into the download directory.
            File dir = new File(baseDir);
            // Creates the data folder and any missing parents on first use.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String savePath = String.format("%s%s", baseDir, fileName);
            fos = new FileOutputStream(savePath);

            final byte[] buffer = new byte[8192];
            int bytesRead, downloadedSize, lastUpdate;
            int progress = downloadedSize = lastUpdate = 0;

            // The loop also ends when the service's running flag is cleared. The partial file is
            // then flushed and closed, and the task still counts as succeeded, but onPostExecute
            // skips the callback.
            while ((bytesRead = apkIs.read(buffer)) >= 0 && DownloaderService.running.get()) {
                fos.write(buffer, 0, bytesRead);
                downloadedSize += bytesRead;
                if (contentLength != 0) {
                    // The multiplication is done in long so large files don't overflow int:
                    // 3,000,000 bytes read of 12,000,000 gives 300,000,000 / 12,000,000 = 25. With
                    // an unknown length of -1 the result is negative, so it is never published.
                    progress = (int) ((long) downloadedSize * 100 / contentLength);
                }
                // Publishes only when the percent has risen by at least 1 since the last update,
                // so a file produces about 100 updates at most rather than one per 8 KB chunk.
                if (progress - lastUpdate >= 1) {
                    lastUpdate = progress;
                    Logger.debug(TAG,
                            "Called for publish progress with a progress of %d to update the UI thread.",
                            progress);
                    publishProgress(progress);
                    DownloaderService.setProgress(unitId, progress);
                }

                if(firstDataPending) {
                    firstDataPending = false;
                    TrainerApplication.getAnalyticsTracker().trackCatalogEvent(
                            EventName.DownloadFirstData, null, unitId);
                }
                // The bands don't overlap, so a jump from 40 straight to 80 percent fires only the
                // 75 event.
                if(progress > 49 && progress < 75 && !reached50) {
                    reached50 = true;
                    TrainerApplication.getAnalyticsTracker().trackCatalogEvent(
                            EventName.Download50, null, unitId);
                }
                if(progress > 74 && progress < 100 && !reached75) {
                    reached75 = true;
                    TrainerApplication.getAnalyticsTracker().trackCatalogEvent(
                            EventName.Download75, null, unitId);
                }

            }

            fos.flush();
            } finally {
                // The nested finally still closes the network stream if closing the file throws.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    apkIs.close();
                }
            }


        } catch (SocketException e) {
            // SocketException is a subclass of IOException, so it must be caught first. Only this
            // catch and the LmsException catch send a FailedConnection event, carrying the
            // response code or the LMS error subcode.
            TrainerApplication.getAnalyticsTracker().trackCatalogEvent(EventName.FailedConnection, null,
                    new Long(responseCode) );
            succeeded = false;
            error = e;
            e.printStackTrace();
        }
        catch (IOException ioe) {
            succeeded = false;
            error = ioe;
            ioe.printStackTrace();
        }catch (LmsException lmsEx) {
            TrainerApplication.getAnalyticsTracker().trackCatalogEvent(EventName.FailedConnection, null,
                    new Long(lmsEx.errorSubcode) );
            succeeded = false;
            error = lmsEx;
            lmsEx.printStackTrace();
        } catch (Exception ex) {
            succeeded = false;
            error = ex;
            ex.printStackTrace();
        }
        if (succeeded) {
            Logger.error(TAG, "Downloading of unit %s done successfully",
                    String.valueOf(unitId));
        } else {
            Logger.error(
                    TAG,
                    "Downloading of unit %s failed the http connection response code was - %s",
                    String.valueOf(unitId), String.valueOf(responseCode));
        }
        return Boolean.valueOf(succeeded);
    }

    /**
     * Runs on the main thread and branches on the succeeded field, which holds the same value as
     * result.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        if (DownloaderService.running.get()) {
            if (succeeded)
                callback.onDownloadFinished(unitId);
            else {
                TrainerApplication.getAnalyticsTracker().trackCatalogEvent(EventName.FailedDownload, null, unitId );
                callback.onDownloadError(unitId, responseCode, error);
            }
        }
    }

    /**
     * Runs on the main thread after each publishProgress; only the first value is passed to the
     * callback and stored again in the service's progress map.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        if ((callback != null) && (DownloaderService.running.get()) && values != null) {
            callback.onProgress(unitId, values[0].intValue());
            DownloaderService.setProgress(unitId, values[0].intValue());
        }
    }
}
