// Stand-in for com.stepstone.apprating:app-rating (AppRatingDialog), which Maven Central does not
// serve. It keeps the builder calls the app makes and shows a working dialog: title, description,
// a bar of stars (a comment field when enabled), positive and negative buttons. The answer goes to
// the host activity through the listener type the app gives this library, app.listener.StatusListener:
// a submitted rating as onFailure(stars, comment), the negative button as onCancel().
package com.stepstone.apprating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import app.listener.StatusListener;

public class AppRatingDialog {
    private final FragmentActivity activity;
    private final Builder data;

    private AppRatingDialog(FragmentActivity activity, Builder data) {
        this.activity = activity;
        this.data = data;
    }

    /**
     * The library's show() adds a DialogFragment through the activity's fragment manager, so its
     * dialog comes back after a configuration change; this stub shows a plain AlertDialog, which
     * does not.
     */
    public void show() {
        final StatusListener listener = (StatusListener) activity;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        final RatingBar stars = new RatingBar(activity);
        stars.setNumStars(data.numberOfStars);
        stars.setStepSize(1);
        stars.setRating(data.defaultRating);
        content.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        final EditText comment = new EditText(activity);
        if (data.commentInputEnabled) content.addView(comment);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(data.title)
                .setMessage(data.description)
                .setView(content)
                .setCancelable(data.cancelable)
                .setPositiveButton(data.positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The library hands a submitted rating to the host's
                        // RatingDialogListener.onPositiveButtonClicked(rate, comment); this stub
                        // calls StatusListener.onFailure instead, with an empty comment when the
                        // field is hidden.
                        listener.onFailure((int) stars.getRating(), comment.getText().toString());
                    }
                })
                .setNegativeButton(data.negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The library calls the host's
                        // RatingDialogListener.onNegativeButtonClicked here.
                        listener.onCancel();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(data.canceledOnTouchOutside);
        dialog.show();
    }

    public static class Builder {
        private String positiveButtonText = "";
        private String negativeButtonText = "";
        private String title = "";
        private String description = "";
        private int numberOfStars = 5;
        private int defaultRating = 3;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private boolean commentInputEnabled = true;

        public Builder setPositiveButtonText(String text) { positiveButtonText = text; return this; }

        public Builder setNegativeButtonText(String text) { negativeButtonText = text; return this; }

        public Builder setTitle(String text) { title = text; return this; }

        public Builder setDescription(String text) { description = text; return this; }

        public Builder setNumberOfStars(int count) { numberOfStars = count; return this; }

        public Builder setDefaultRating(int rating) { defaultRating = rating; return this; }

        public Builder setCancelable(boolean value) { cancelable = value; return this; }

        public Builder setCanceledOnTouchOutside(boolean value) { canceledOnTouchOutside = value; return this; }

        public Builder setCommentInputEnabled(boolean value) { commentInputEnabled = value; return this; }

        public AppRatingDialog create(FragmentActivity activity) { return new AppRatingDialog(activity, this); }
    }
}
