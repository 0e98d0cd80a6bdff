/*
 * Stand-in for the SlidingMenu widget (com.jeremyfeinstein.slidingmenu.lib), which no Maven
 * repository serves. A small working side menu with the members the dashboards call:
 * attachToActivity moves the activity's content into this view, the menu view lies behind it at
 * the left (at the right in RIGHT mode), toggle opens and closes it, showContent closes it and
 * tells the OnClosedListener. Opening slides the content aside so that behindOffset pixels of it
 * stay in view. No dragging (every touch mode acts as TOUCHMODE_NONE), no shadow, no fading.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode = LEFT;
    private int behindOffset;
    private boolean menuShowing;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        ((LayoutParams) behind.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
    }

    public void setTouchModeAbove(int touchMode) {
        // The content is never dragged; only toggle and showContent move it.
    }

    public void setShadowWidth(int width) {
        // No shadow is drawn.
    }

    public void setFadeEnabled(boolean enabled) {
        // The menu never fades.
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    /**
     * Moves the activity's content (SLIDING_CONTENT) or the whole decor content (any other style)
     * into this view and puts this view in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_CONTENT
                ? (ViewGroup) activity.findViewById(android.R.id.content)
                : (ViewGroup) activity.getWindow().getDecorView();
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            above.addView(child);
        }
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryMenu(View view) {
        // Only the primary menu is opened by toggle; the secondary one is kept out of view.
        view.setVisibility(View.GONE);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            menuShowing = true;
            behind.setVisibility(View.VISIBLE);
            int shift = Math.max(0, getWidth() - behindOffset);
            above.setTranslationX(mode == RIGHT ? -shift : shift);
        }
    }

    public void showContent() {
        boolean wasShowing = menuShowing;
        menuShowing = false;
        behind.setVisibility(View.INVISIBLE);
        above.setTranslationX(0);
        if (wasShowing && onClosedListener != null) {
            onClosedListener.onClosed();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The menu leaves behindOffset pixels of the content in view.
        int width = Math.max(0, getMeasuredWidth() - behindOffset);
        behind.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }
}
