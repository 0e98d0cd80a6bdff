package com.velbetec.speechtrainer.storage;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.velbetec.speechtrainer.R;

/**
 * Checks that the shared storage, which downloaded units are kept on, is mounted, and tells the
 * user when it is not.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static boolean isExternalStorageAvailable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void showExternalStorageNotAvailable(Activity activity) {
        Toast.makeText(activity, R.string.external_storage_not_available, Toast.LENGTH_LONG).show();
    }
}
