/*
 * Builds a reusable Android dialog from one inflated layout, with chained setters for title,
 * message, icon and up to three buttons. getInstance caches a single dialog and builds a new one
 * whenever it is called with a context that does not equal the last one. A button becomes visible
 * once it gets a listener or text, and dismiss hides all three buttons again, so the next use of
 * the cached dialog starts without them. An optional listener is told when the window first gains
 * focus.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActionDialog extends Dialog implements DialogInterface {

    private TextView titleView;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private TextView messageView;
    private ImageView iconView;
    private RelativeLayout mainPanel;
    private View titleDivider;
    private View dialogView;
    private LinearLayout parentPanel;
    private LinearLayout topPanel;
    private LinearLayout contentPanel;

    /**
     * Cached dialog and the context it was built for; getInstance reads and writes both.
     */
    private static ActionDialog instance = null;
    private static Context appContext = null;
    
    /**
     * Controls both dismissal by clicking the main panel and the framework cancel flag; it stays
     * false until setCancelableOnTouchOutside changes it.
     */
    private boolean cancelable = false;
    
    /**
     * Set on the first focus gain and never reset, so the listener fires at most once per dialog
     * object, even across dismiss and show.
     */
    private boolean focusNotified = false;
    
    public interface OnFirstFocusListener {
        void onFirstFocus();
    }
    
    private OnFirstFocusListener focusListener = null;

    /**
     * The outer check skips the lock when the cached dialog already matches ctx, and the inner
     * check repeats it under the lock. appContext is read only when instance is non-null, so the
     * first call never compares against the null context.
     */
    public static ActionDialog getInstance(Context ctx) {
        if (instance == null || !appContext.equals(ctx)) {
            synchronized (ActionDialog.class) {
                if (instance == null || !appContext.equals(ctx)) {
                    instance = new ActionDialog(ctx, StyleIds.no_title_dialog);
                }
            }
        }
        // Records ctx so that a later call with an equal context reuses this dialog.
        appContext = ctx;
        return instance;
    }

    /**
     * Must run before any setter, because every setter dereferences these views; the constructor
     * calls it.
     */
    private void initViews(Context context) {
        dialogView = View.inflate(context, LayoutIds.dialog_layout, null);

        parentPanel = (LinearLayout) dialogView.findViewById(DialogIds.parentPanel);
        mainPanel = (RelativeLayout) dialogView.findViewById(DialogIds.main);
        topPanel = (LinearLayout) dialogView.findViewById(DialogIds.topPanel);
        contentPanel = (LinearLayout) dialogView.findViewById(DialogIds.contentPanel);
        // The message area starts hidden until setMessage receives non-null text.
        contentPanel.setVisibility(View.GONE);

        titleView = (TextView) dialogView.findViewById(DialogIds.alertTitle);
        messageView = (TextView) dialogView.findViewById(DialogIds.message);
        iconView = (ImageView) dialogView.findViewById(DialogIds.icon);

        titleDivider = (View) dialogView.findViewById(DialogIds.titleDivider);

        positiveButton = (Button) dialogView.findViewById(DialogIds.button1);
        negativeButton = (Button) dialogView.findViewById(DialogIds.button2);
        neutralButton = (Button) dialogView.findViewById(DialogIds.button3);

        setContentView(dialogView);

        // A click on the main panel dismisses the dialog only while cancelable is true.
        mainPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (cancelable) {
                    ActionDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Hides v when o is null and shows it otherwise, so a null title or message collapses its
     * whole panel.
     */
    private void setVisibleIfNotNull(View v, Object o) {
        v.setVisibility((o == null ? View.GONE : View.VISIBLE));
    }

    public ActionDialog(Context context, int theme) {
        super(context, theme);
        initViews(context);
    }

    public ActionDialog setCancelableOnTouchOutside(boolean cancelable) {
        this.cancelable = cancelable;
        // Also sets the framework flag, so cancelling with the back key follows the same setting.
        setCancelable(cancelable);
        return this;
    }

    @Override
    public void dismiss() {
        // Hiding the buttons after the dialog closes means a cached dialog reused for another
        // message keeps no button from its earlier use.
        super.dismiss();
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        neutralButton.setVisibility(View.GONE);
    }

    /**
     * Replaces any earlier listener on the button.
     */
    public ActionDialog setPositiveButton(final View.OnClickListener listener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(listener);
        return this;
    }

    public ActionDialog setNegativeButton(final View.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(listener);
        return this;
    }

    public ActionDialog setNeutralButton(final View.OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setOnClickListener(listener);
        return this;
    }
    
    public void setFocusListener(OnFirstFocusListener listener) {
        this.focusListener = listener;
    }

    public ActionDialog setPositiveText(CharSequence text) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
        return this;
    }

    public ActionDialog setNegativeText(CharSequence text) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        return this;
    }

    public ActionDialog setNeutralText(CharSequence text) {
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(text);
        return this;
    }

    /**
     * Unlike the text setters, this leaves the icon's visibility unchanged.
     */
    public ActionDialog setIconResource(int res) {
        iconView.setImageResource(res);
        return this;
    }

    public ActionDialog setMessage(CharSequence text) {
        setVisibleIfNotNull(contentPanel, text);
        messageView.setText(text);
        return this;
    }

    public ActionDialog setDialogTitle(CharSequence text) {
        setVisibleIfNotNull(topPanel, text);
        titleView.setText(text);
        return this;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // Only the first gain of focus counts; later focus changes pass through to the superclass
        // without calling the listener.
        if ((hasFocus) && (!focusNotified)) {
            this.focusNotified = true;
            if (focusListener != null) {
                focusListener.onFirstFocus();
            }
        }
    }
}
