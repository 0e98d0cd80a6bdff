/*
 * Pulls progress from the server and merges it into a SessionStore. doInBackground holds an
 * OriginOfLifeService keep-alive token in try/finally around syncWithServer. syncWithServer reads
 * the last sync time from default shared preferences, fetches an XML report for the account
 * locale, parses it into SyncResult, and applies it only when the result's timestamp is newer. A
 * successful apply saves that timestamp. onPostExecute hands the outcome to each listener, and
 * resetLastSyncTime sets the saved time back to 0.
 */
package com.velbetec.speechtrainer.license2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.purchase.ProgressRequests;
import app.telemetry.Logger;

import com.velbetec.speechtrainer.OriginOfLifeService;
import com.velbetec.speechtrainer.reports.pojos.SyncResult;
import com.velbetec.speechtrainer.session.SessionStore;


import org.simpleframework.xml.core.Persister;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;

public class SyncTask extends AsyncTask<SyncTask.SyncParams, Void, Boolean> {

	/**
	 * Uses ReportSyncTask's class name, so log lines from both tasks share one tag.
	 */
	private static final String TAG = ReportSyncTask.class.getName();

	public static final String LAST_SYNC_TIME_KEY = "LAST_SYNC_TIME_KEY";

	public interface SyncListener {
		void onSyncFinished(boolean success);
	}

	public static class SyncParams {
		public final Context context;
		public final SyncApi api;
		public final SessionStore store;
		public final long since;

		public SyncParams(Context context, SyncApi api, SessionStore store) {
			// -1 stands for no since limit; syncWithServer turns it into null.
			this(context, api, store, -1L);
		}

		public SyncParams(Context context, SyncApi api, SessionStore store, long since) {
			this.context = context;
			this.api = api;
			this.store = store;
			this.since = since;
		}
	}

	/**
	 * onPostExecute iterates this ArrayList on the main thread, so adding or removing inside
	 * onSyncFinished would throw ConcurrentModificationException.
	 */
	private List<SyncListener> listeners = new ArrayList<SyncListener>();

	private boolean syncWithServer(SyncParams params, SessionStore sessionBundler) throws Exception, UnsupportedEncodingException,
			MalformedURLException, ProtocolException {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(params.context);
		// 0 when no sync has succeeded yet or after resetLastSyncTime.
		long mLastSyncTime = sharedPref.getLong(LAST_SYNC_TIME_KEY, 0);

		String locale = params.api.getAccount().getLocale();
		// For example, since = -1 passes null, and any other value, including 0, is boxed and
		// sent.
		Long since = params.since != -1 ? params.since : null;
		String xmlResponse = ProgressRequests.fetchProgressReport(locale, mLastSyncTime, since);
		
		boolean result = false;
		if (xmlResponse != null) {
			Persister serializer = new Persister();
			// The false flag makes the read non-strict, so XML elements that SyncResult does not
			// map are ignored.
			SyncResult syncResult = serializer.read(SyncResult.class, xmlResponse, false);
			
			// Example: saved 1000 and server timestamp 1000 skips applySync and returns false, so
			// listeners see failure even though nothing went wrong.
			if(syncResult.getTimestamp() > mLastSyncTime) {
				result = sessionBundler.applySync(syncResult);
				if (result) {
					SharedPreferences.Editor editor = sharedPref.edit();
					// Stores the server timestamp from syncResult, not the device clock.
					editor.putLong(LAST_SYNC_TIME_KEY, syncResult.getTimestamp());
					editor.commit();
					Logger.info(TAG, "Sync finished");
				} else {
					Logger.info(TAG, "Sync finished with error");
				}
			}	
		}
		
		return result;
	}

	public void addListener(SyncListener listener) {
		listeners.add(listener);
	}

	public void removeListener(SyncListener listener) {
		listeners.remove(listener);
	}
	


	@Override
	protected Boolean doInBackground(SyncParams... params) {
		SyncParams arg = params[0];
		boolean result = false;
		Object lock = OriginOfLifeService.keepAlive(arg.context);
		try {
	
			result = syncWithServer(arg, arg.store);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		} finally {
			// Runs on every path, so the keep-alive token is released even when the sync throws.
			OriginOfLifeService.releaseKeepAlive(arg.context, lock);
		}
		
		return result;
	}
	
	@Override
    protected void onPostExecute(Boolean success) {
		for (SyncListener listener : listeners) {
			listener.onSyncFinished(success);
		}
    }
	
	public void resetLastSyncTime(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(LAST_SYNC_TIME_KEY, 0);
		editor.commit();
	}
}
