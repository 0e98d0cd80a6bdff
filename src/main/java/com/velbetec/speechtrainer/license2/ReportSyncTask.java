/*
 * Uploads one progress report for each name from the data store's getUnitBuilderNames. For each
 * name, sendReport reads the last report time from default shared preferences, asks the
 * SessionStore for report JSON since then, and sends it with the account locale. doInBackground
 * holds an OriginOfLifeService keep-alive token across the loop and releases it afterwards. A
 * failure on one name is logged and the loop moves on to the next.
 */
package com.velbetec.speechtrainer.license2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.purchase.ProgressRequests;
import app.telemetry.Logger;

import com.velbetec.speechtrainer.OriginOfLifeService;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session.SessionStore;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

public class ReportSyncTask extends AsyncTask<ReportSyncTask.ReportParams, Void, Void> {

	private static final String TAG = ReportSyncTask.class.getName();
	public static final String LAST_PROGRESS_REPORT_TIME_KEY = "_LAST_PROGRESS_REPORT_TIME_KEY";

	public static class ReportParams {
		public final Context context;
		public final SyncApi api;
		public final SessionStore store;
		
		public ReportParams(Context context, SyncApi api, SessionStore store) {
			this.context = context;
			this.api = api;
			this.store = store;
		}
	}

	private static String progressReportKey(String key) {
		return key + LAST_PROGRESS_REPORT_TIME_KEY;
	}
	
	@Override
	protected Void doInBackground(ReportParams... params) {
		// Only the first parameter set is used.
		ReportParams arg = params[0];
		Object lock = OriginOfLifeService.keepAlive(arg.context);
		SessionStore sessionBundler = arg.store;
		
        for (String currentKey : TrainerApplication.getDataStore().getUnitBuilderNames()) {
            try {
				sendReport(currentKey, arg, sessionBundler);
			} catch (Exception exc) {
				Logger.debug(TAG, String
						.format("An error has occured while trying to send %s report to server\n"
								+ "Exception details -\n%s", currentKey,
								exc.getMessage()));
			}
		}
   
		OriginOfLifeService.releaseKeepAlive(arg.context, lock);
		return null;
	}
	
	protected void sendReport(String recordKey, ReportParams arg, SessionStore session) throws UnsupportedEncodingException, MalformedURLException, ProtocolException {			
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(arg.context);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Defaults to 0 for a name never reported, so its first report starts from time zero.
		long lastReportTime = sharedPref.getLong(progressReportKey(recordKey), 0);

		// Taken before the report is built, so the saved time is never later than the moment the
		// report's data was read.
		long reportStartTime = System.currentTimeMillis();
		String report = arg.store.buildReportJson(recordKey, lastReportTime); 
		// A null report means nothing to send, and the saved time stays unchanged.
		if(report != null) {
			ProgressRequests.reportProgress(arg.api.getAccount().getLocale(), report);
			// Saved only after reportProgress returns without throwing, so a failed send is
			// retried from the same time next run.
			editor.putLong(progressReportKey(recordKey), reportStartTime);
			editor.commit();
        }
	}
}
