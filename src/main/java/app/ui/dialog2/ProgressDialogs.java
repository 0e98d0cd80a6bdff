/*
 * Builds a spinner ProgressDialog for an activity without showing it; showing and dismissing it is
 * left to the caller.
 */
package app.ui.dialog2;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogs {

    /** Creates a non-cancelable spinner progress dialog owned by the given activity. */
    public static ProgressDialog create(final int iconId, final Activity owner,
                                        final CharSequence title,final CharSequence message){
        ProgressDialog dialog = new ProgressDialog(owner);
        // An id of 0 means no icon, so setIcon is skipped.
        if (iconId != 0) {
            dialog.setIcon(iconId);
        }
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The back key does not dismiss the dialog.
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setOwnerActivity(owner);
        return dialog;
    }

}
