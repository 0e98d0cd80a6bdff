/*
 * Downloads the list of unit names for one locale on a background thread and stores each non-blank
 * name in that locale's LocalizedStrings store under its entry id. The completion callback then
 * runs on the UI thread. doInBackground calls downloadUnitNames inside an attempt loop, and each
 * failure is rethrown to it. shouldRetry stops the loop on 4xx codes and on failures with no
 * readable code, while other codes lead to a retryDelay wait before the next try. Before that
 * wait, a null locale is taken from the app configuration.
 */
package com.velbetec.speechtrainer.unit.download;

import android.os.AsyncTask;

import app.telemetry.Logger;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.errors.CodedException;
import com.velbetec.speechtrainer.strings.LocalizedStrings;
import com.velbetec.speechtrainer.unit.builders.SentenceFileReader;
import com.velbetec.speechtrainer.unit.builders.TextItem;
import com.velbetec.speechtrainer.unit.builders.UnitNamesDownloadItem;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the unit-names strings presented within a specific language ..
 */
public class UnitNamesDownloadTask extends AsyncTask<Void, Void, Void> {

    private Runnable onComplete;
    private String localId;
    private int maxRetries;
    /**
     * Reset to 0 by the loop at the start of every doInBackground run.
     */
    private int attempt;
    private long retryDelay;

    /**
     * Starts with a single attempt and a 5000 ms delay. setMaxRetries must be called before
     * execute for any further attempt to happen.
     */
    public UnitNamesDownloadTask(String localId, Runnable onComplete) {
        this.localId = localId;
        this.onComplete = onComplete;
        this.maxRetries = 1;
        this.attempt = 0;
        this.retryDelay = 5000;
    }

    private void downloadUnitNames() throws Exception {
        // Built from the locale alone, with no unit id, so its name gives the per-language
        // unit-names address.
        UnitNamesDownloadItem reader = new UnitNamesDownloadItem(localId);
        try {
            String resp = SentenceFileReader.fetchHttp(URI.create(reader.getName()));
            if (resp == null)
                Logger.error("UnitNamesDownloadTask", "Parameter output is null");
            Logger.debug("UnitNamesDownloadTask", "Trying to fetch data from %s", reader.getName());
            reader.setData(resp);
            LocalizedStrings localizedStrings = LocalizedStrings.forLanguage(localId);
            List<TextItem.Entry> unitNames = reader.getEntries();
            if (unitNames != null) {
                for (TextItem.Entry string : unitNames) {
                    // Null entries and blank names are logged and skipped, so the store keeps any
                    // earlier value for that id.
                    if ((string == null) || string.text == null || (string.text.trim().length() <= 0)) {
                        Logger.error("UnitNamesDownloadTask", "Parameter res is null");
                        continue;
                    }
                    localizedStrings.putUnitName(string.id, string.text);
                }
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("UnitNamesDownloadTask", "Couldn't download %s using Local-Id %s will retry later.", e, reader.getName());
            // The caught exception is rethrown unchanged so that shouldRetry sees the original
            // type and message.
            throw e;
        }
    }


    /**
     * An IOException's status is the first digit run in its message. For example, "HTTP 500" means
     * retry, "HTTP 403" means stop, and no digits or a null message means stop. A CodedException's
     * code is judged the same way. Every other exception type stops the loop.
     */
    private boolean shouldRetry(Exception e) {
        //Client errors (4xx) are not worth re-fetching
        if (e instanceof IOException) {
            if (e.getMessage() == null)
                return false;
            Matcher m = Pattern.compile("\\d+").matcher(((IOException) e).getMessage());
            if (m.find()) {
                int status = Integer.valueOf(m.group());
                Logger.error("UnitNamesDownloadTask", "Couldn't download using Local-Id %s. Got result code %d", localId, status);
                if ((status >= 400) && (status < 500)) {
                    return false;
                }
            } else
                return false;
        } else if (e instanceof CodedException) {
            int errCode = ((CodedException) e).getCode();
            Logger.error("UnitNamesDownloadTask", "Couldn't download using Local-Id %s. Got result code %d", localId, errCode);
            if ((errCode >= 400) && (errCode < 500)) {
                return false;
            }
        } else
            return false;
        return true;
    }

    @Override
    protected Void doInBackground(Void... pRes) {

        for (attempt = 0; attempt < maxRetries; attempt++) {
            try {
                downloadUnitNames();
                break;
            } catch (Exception e) {
                if (shouldRetry(e)) {
                    // Fills a missing locale from the app configuration so that the next attempt
                    // requests a real language.
                    if (localId == null) {
                        setLocalId(TrainerApplication.getAppConfig().getTranslationLocaleId());
                    }
                    try {
                        Thread.sleep(retryDelay);
                    } catch (InterruptedException ie) {
                        //We don't handle this exception..
                    }
                } else {
                    break;
                }
            }

        }
        return null;
    }

    /**
     * Invoked on the UI thread once the loop ends, after a success or after the last failed
     * attempt.
     */
    @Override
    protected void onPostExecute(Void result) {
        {
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    public void setMaxRetries(int retries) {
        maxRetries = retries;
    }


    public void setLocalId(String locdalId) {
        this.localId = locdalId;
    }
}
