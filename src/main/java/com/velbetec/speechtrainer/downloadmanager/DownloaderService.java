/*
 * Bound Android service that queues unit downloads and runs them one at a time. requestDownload
 * creates a DownloadItem and starts it when no download is active, or otherwise appends it to the
 * waiting list. Each item's task reports back through onProgress, onDownloadFinished or
 * onDownloadError, and the last two decrement the active count and start the head of the waiting
 * list. A finished zip is unpacked into the unit's folder and then deleted. The item map, the
 * progress map and the listener list are static so other classes can query them, and the two maps
 * exist only after onCreate. The static running flag, cleared by stop, makes callbacks and running
 * tasks bail out until reset.
 */
package com.velbetec.speechtrainer.downloadmanager;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.analytics.event.EventName;
import app.telemetry.Logger;

import com.velbetec.speechtrainer.AssetsDataAccess;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.progress.ReportListener;
import com.velbetec.speechtrainer.util.AppUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloaderService extends Service implements DownloadController,
        DownloadCallback {

    private static final String TAG_LOG = DownloaderService.class.getSimpleName();
    /**
     * Set by onCreate and cleared by onDestroy; read through isServiceRunning.
     */
    private static boolean serviceRunning = false;
    /**
     * UnitDownloadTask reads this to stop copying and to skip its callbacks; stop clears it, and
     * reset replaces it with a new flag set to true.
     */
    protected static AtomicBoolean running = new AtomicBoolean(true);

    private final IBinder mBinder = new LocalBinder();
    /**
     * Holds every requested unit that hasn't finished or failed, keyed by unit id; while an entry
     * exists, further requests for that id are ignored.
     */
    private static HashMap<Long, DownloadItem> sDownloadItems;
    /**
     * Holds the last published percent per unit; the download tasks write it, and the entry is
     * removed when the unit finishes or fails.
     */
    private static HashMap<Long, Integer> sProgressByUnit;
    /**
     * Holds items whose task has been started; an item leaves this list on finish or on error.
     */
    private List<DownloadItem> ongoingDownloads;
    /**
     * Holds items queued behind an active download; they start from the front, in request order.
     */
    private List<DownloadItem> waitingDownloads;
    private Random mRandomGenerator;
    /**
     * Counts started downloads that haven't reported back yet; the queue logic treats any value of
     * 1 or more as busy.
     */
    private AtomicInteger mActiveCount;

    /**
     * Receivers of progress, start and error notices; addListener skips a listener that is already
     * in the list.
     */
    private static List<ReportListener> listeners = new ArrayList<ReportListener>();

    public static boolean isServiceRunning() {
        return serviceRunning;
    }

    public static synchronized void addListener(ReportListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns 0 before onCreate has built the map, and for a unit with no recorded progress.
     */
    public static int getProgress(long id) {
        if (sProgressByUnit == null) {
            return 0;
        }
        Integer progress = sProgressByUnit.get(id);
        return progress == null ? 0 : progress.intValue();
    }

    /**
     * Works only after onCreate has built the map.
     */
    public static void setProgress(long id, int progress) {
        sProgressByUnit.put(id, progress);
    }

    /**
     * Builds the unzip target folder as the data folder plus units/<id>/, for example units/42/
     * for unit 42.
     */
    private String getUnitUrl(long unitId) {
        return TrainerApplication.getAppConfig().getDataFolder() + "units/" + unitId + "/";
    }

    public static synchronized void removeListener(ReportListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public synchronized void cancelDownload(long id) {
    }

    @Override
    public synchronized void onDownloadError(final long id, final int responseCode, final Exception ex) {
    	Logger.info(TAG_LOG,"onDownloadError - remove download progress");
        if(DownloaderService.sProgressByUnit.containsKey(id)) {
        	DownloaderService.sProgressByUnit.remove(id);
        }
        if (!running.get()) {
            return;
        }
        // The decrement happens before the queue check so that the busy test below no longer
        // counts this download.
        int mActiveCountValue = mActiveCount.decrementAndGet();
        Logger.info(TAG_LOG, "onDownloadError - Value after decrement is : %d", mActiveCountValue);

        DownloadItem downloadItem = sDownloadItems.get(id);
        boolean result = ongoingDownloads.remove(downloadItem);
        Logger.info(TAG_LOG, "onDownloadError - Removed from mOnGoingDownloads %s",
                String.valueOf(result));

        result = waitingDownloads.remove(downloadItem);
        Logger.info(TAG_LOG, "onDownloadError - Removed from mWaitingDownloads %s",
                String.valueOf(result));

        // The item can be missing, for example after reset replaced the map while its task was
        // still running.
        if (downloadItem != null) {
            result = downloadItem.deleteFile();
            Logger.info(TAG_LOG, "onDownloadError - Removed file %s from file system with value %s",
                    downloadItem.getFilePath(), String.valueOf(result));

            downloadItem = sDownloadItems.remove(downloadItem.getUnitId());
            Logger.info(TAG_LOG, "onDownloadError - Removed from mWaitingDownloads %s",
                    downloadItem.toString());
        }

        for (ReportListener l : listeners) {
            if (l != null) {
                l.onError(id, ex);
            }
        }

        // Takes the head of the waiting list; if another download still counts as active, the item
        // goes back to index 0 so the queue order is kept.
        if (waitingDownloads.size() > 0) {
            boolean downloaderBusy = mActiveCount.get() >= 1 ? true : false;
            Logger.info(TAG_LOG, "onDownloadError - There is an ongoing download in the service %s",
                    String.valueOf(downloaderBusy));
            DownloadItem nextItem = waitingDownloads.remove(0);
            Logger.info(TAG_LOG, "onDownloadError - Next item to download %s",
                    nextItem.toString());
            if (!downloaderBusy) {
                nextItem.start();
                mActiveCount.incrementAndGet();
                ongoingDownloads.add(nextItem);
                Logger.info(TAG_LOG, "onDownloadError - Next item to download %s **Started**",
                        nextItem.toString());
            } else {
                waitingDownloads.add(0, nextItem);
            }
        }
    }

    @Override
    public synchronized void onDownloadFinished(long unitId) {
        if (!running.get()) {
            return;
        }
        int mActiveCountValue = mActiveCount.decrementAndGet();
        Logger.info(TAG_LOG, "onDownloadFinished - Value after decrement is : %d", mActiveCountValue);

        sProgressByUnit.remove(unitId);

        // unzip the downloaded file
        DownloadItem downloadItem = sDownloadItems.get(unitId);
        Exception unzipError = null;
        if (downloadItem != null) {
            boolean result = ongoingDownloads.remove(downloadItem);
            Logger.info(TAG_LOG, "onDownloadFinished - Removed from mOnGoingDownloads %s",
                    String.valueOf(result));

            result = waitingDownloads.remove(downloadItem);
            Logger.info(TAG_LOG, "onDownloadFinished - Removed from mWaitingDownloads %s",
                    String.valueOf(result));

            // Removing the map entry lets the same unit be requested again.
            DownloadItem temp = sDownloadItems.remove(downloadItem.getUnitId());
            Logger.info(TAG_LOG, "onDownloadFinished - Removed from mWaitingDownloads %s",
                    temp.toString());
            boolean isSuccess = false;
            // The zip is extracted into getUnitUrl's folder, and it is deleted on both the normal
            // path and the exception path so no temporary file is left behind.
            try {
                isSuccess = AssetsDataAccess.unzipUnitsFromFile(downloadItem.getFilePath(),
                        getUnitUrl(unitId), unitId);
                result = downloadItem.deleteFile();
                Logger.info(TAG_LOG,
                        "onDownloadFinished - Removed file %s from file system with value %s",
                        downloadItem.getFilePath(), String.valueOf(result));
            } catch (Exception e) {
                Logger.error(TAG_LOG,
                        "onDownloadFinished - Exception on unit %s unzip process with message %s",
                        String.valueOf(unitId), e.getMessage());
		isSuccess = false;
                unzipError = e;
                downloadItem.deleteFile();
            }
            // A failed unzip reaches the listeners as an error, a good one as the unit's start.
            if (isSuccess) {
                TrainerApplication.getAnalyticsTracker().trackCatalogEvent(EventName.DownloadZipExtracted, null, unitId);
            } else if (unzipError == null) {
                // A false result without an exception is still reported as an error, as a
                // FileNotFoundException that carries the zip path.
                unzipError = new FileNotFoundException(downloadItem.getFilePath());
            }
        }
	// If the item was not in the map, nothing was unzipped and unzipError stays null, so the
	// listeners still get onStarted.
	for (ReportListener l : listeners) {
            if (l != null && unzipError != null) {
                l.onError(unitId, unzipError);
            } else if (l != null) {
                l.onStarted(unitId);
            }
        }
        // Uses the same hand-off as in onDownloadError: the head item starts only when the active
        // count has dropped to 0, and otherwise goes back to the front of the list.
        if (waitingDownloads.size() > 0) {
            boolean downloaderBusy = mActiveCount.get() >= 1 ? true : false;
            Logger.info(TAG_LOG,
                    "onDownloadFinished - There is an ongoing download in the service %s",
                    String.valueOf(downloaderBusy));
            DownloadItem nextItem = waitingDownloads.remove(0);
            Logger.info(TAG_LOG, "onDownloadFinished - Next item to download %s",
                    nextItem.toString());
            if (!downloaderBusy) {
                nextItem.start();
                mActiveCount.incrementAndGet();
                ongoingDownloads.add(nextItem);
                Logger.info(TAG_LOG,
                        "onDownloadFinished - Next item to download %s **Started**",
                        nextItem.toString());
            } else {
                waitingDownloads.add(0, nextItem);
            }
        }
    }

    @Override
    public void onProgress(long id, int progress) {
        if (!running.get()) {
            return;
        }
        for (ReportListener l : listeners) {
            if (l != null) {
                l.onProgress(id, progress);
            }
        }
    }

    @Override
    public synchronized void requestDownload(long id, long version, String url) {
        if (AppUtils.hasInternetConnection(getApplicationContext())) {
            if (sDownloadItems.get(id) == null) {
                DownloadItem downloadItem = new DownloadItem(id, version, mRandomGenerator, this);
                // Starting the item here increments the active count, so any request that arrives
                // before it reports back goes to the waiting list.
                boolean dservicebusy = mActiveCount.get() >= 1 ? true : false;

                TrainerApplication.getAnalyticsTracker().trackCatalogEvent(EventName.DownloadPressed, null, id);

                sDownloadItems.put(id, downloadItem);
                if (dservicebusy) {
                    Logger.error(TAG_LOG,
                            "DownloadService is busy so unit was added for the waiting to be download line");
                    waitingDownloads.add(downloadItem);
                } else {
                    Logger.error(TAG_LOG,
                            "DownloadService is free, starting the download asynchronously");
                    downloadItem.start();
                    mActiveCount.incrementAndGet();
                    ongoingDownloads.add(downloadItem);
                }
            }
        } else {
            for (ReportListener l : listeners) {
                if (l != null) {
                    l.onError(id, new Exception());
                }
            }
            return;
        }
    }

    @Override
    public void stop() {
        running.set(false);
    }

    @Override
    public void reset() {
        initFields();
    }

    /**
     * Rebuilds every collection and counter and replaces the running flag with a new one set to
     * true, which also lets tasks that read the static flag run again. The listener list is
     * replaced as well, so registered listeners must call addListener again.
     */
    private void initFields() {
        mRandomGenerator = new Random();
        mActiveCount = new AtomicInteger();
        waitingDownloads = new ArrayList<DownloadItem>();
        ongoingDownloads = new ArrayList<DownloadItem>();
        listeners = new ArrayList<ReportListener>();
        sDownloadItems = new HashMap<Long, DownloadItem>();
        sProgressByUnit = new HashMap<Long, Integer>();
        running = new AtomicBoolean(true);
    }

    /**
     * Binder that hands clients a direct reference to this service.
     */
    public class LocalBinder extends Binder {
        public DownloadController getService() {
            return DownloaderService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Return the interface.
        return mBinder;
    }

    @Override
    public void onCreate() {
        mRandomGenerator = new Random();
        mActiveCount = new AtomicInteger();
        waitingDownloads = new ArrayList<DownloadItem>();
        ongoingDownloads = new ArrayList<DownloadItem>();
        sDownloadItems = new HashMap<Long, DownloadItem>();
        sProgressByUnit = new HashMap<Long, Integer>();
        serviceRunning = true;
    }

    @Override
    public void onDestroy() {
        serviceRunning = false;
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Return true if you would like to have the service's
        // onRebind(Intent)
        // method later called when new clients bind to it.
        return false;
    }

    /**
     * True from the moment a unit is requested until it finishes or fails; false before onCreate.
     */
    public static boolean isDownloading(long id){
    	if (sDownloadItems != null){
    		return sDownloadItems.containsKey(id);
    	}
    	return false;
    }
}
