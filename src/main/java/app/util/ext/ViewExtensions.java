package app.util.ext;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.log.tags.AppLogKt;
import app.log.tags.LogTagNames;
import com.velbetec.speechtrainer.screen.ScreenScaler;

import kotlin.collections.ArraysKt;

/**
 * Helper methods for views. */
public final class ViewExtensions {

    /** Returns the text of the `EditText` as a string, or an empty string when there is none. */
    public static final String textOf(EditText $this$textAsString){
        Editable text = $this$textAsString.getText();
        String s;
        return (text != null && ((s = text.toString()) != null) ? s : "");
    }

    public static final boolean isVisible(View $this$isVisible){
        return ($this$isVisible.getVisibility() == View.VISIBLE);
    }

    /**
     * Converts `dp` to pixels, using the density of the current screen. */
    private static final int dpToPx(int $this$dpToPx, Context context){
        return (int) ($this$dpToPx * density(context));
    }

    private static final float density(Context context){
        Resources r = context.getResources();
        return ((float) r.getDisplayMetrics().densityDpi)/DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Sets the layout height of the view, given in dp.
     */

    public static final void setHeight(View $this$setHeight, int h){

        int i = dpToPx(h, $this$setHeight.getContext());
        $this$setHeight.getLayoutParams().height = i;
    }

    /**
     * Like `setHeight`, but first scales the value with `ScreenScaler.scaleDimension`.
     */
    public static final void setHeightAdaptive(View $this$setHeightAdaptive, int h){
        setHeight($this$setHeightAdaptive, ScreenScaler.scaleDimension(h, $this$setHeightAdaptive.getContext()));
    }

    /** Sets the margins of the given sides, in dp; logs an error if no side is given or the layout params have no margins */
    public static final void setMargins(View $this$setMargins, int h, Side... sides){
        if (sides.length==0) {
            AppLogKt.errorTagged(LogTagNames.UI_TAG, "Trying to adjust margins without providing anything in `sides` array");
            return ;
        }

        ViewGroup.LayoutParams layoutParams = $this$setMargins.getLayoutParams();
        ViewGroup.MarginLayoutParams p;
        p= ((layoutParams instanceof ViewGroup.MarginLayoutParams) ? (ViewGroup.MarginLayoutParams)layoutParams : null);
        if(p==null){
            AppLogKt.errorTagged(LogTagNames.UI_TAG, "FAILED Cast to `ViewGroup.MarginLayoutParams`");return;
        }

        int pixels=  dpToPx(h, $this$setMargins.getContext());
        if (ArraysKt.contains(sides, Side.LEFT)) { p.leftMargin =pixels; }
        if (ArraysKt.contains(sides, Side.RIGHT)) { p.rightMargin =pixels; }
        if (ArraysKt.contains(sides, Side.TOP)) { p.topMargin = pixels; }
        if (ArraysKt.contains(sides, Side.BOTTOM)) { p.bottomMargin =pixels; }
    }

    public static final void setMarginsAdaptive(View $this$setMarginsAdaptive, int h, Side... sides){
        setMargins($this$setMarginsAdaptive, ScreenScaler.scaleDimension(h, $this$setMarginsAdaptive.getContext()), sides);
    }

    /** Sets the width and/or height of the view, in dp; logs an error if no dimension is given */
    public static final void setSizes(View $this$setSizes, int h, Side... dimens){
        if (dimens.length==0) {
            AppLogKt.errorTagged(LogTagNames.UI_TAG, "Trying to adjust dimensions without providing anything in `dimens` array");
            return ;
        }

        if (ArraysKt.contains(dimens, Side.WIDTH)) {
            setWidth($this$setSizes, h);
        }
        if (ArraysKt.contains(dimens, Side.HEIGHT)) {
            setHeight($this$setSizes, h);
        }
    }

    public static final void setVisible(View $this$setVisible, boolean visible) {    setVisibleAnimated$default($this$setVisible, visible, false, 0.0F, 4, null); }

    /** Uses a duration of one second when bit 4 of `mask` is set */
    public static void setVisibleAnimated$default(View view, boolean visible, boolean animate, float durationSeconds, int mask, Object marker) {
        setVisibleAnimated(view, visible, animate, (mask & 4) != 0 ? 1.0F : durationSeconds);
    }
    /** Shows or hides the view (hidden means `View.INVISIBLE`), optionally fading it in or out
     * @param $this$setVisible = the view to toggle Visible/Invisible
     * @param visible = whether the view should be shown
     * @param animate = whether to fade the view in or out
     * @param durationSeconds = length of the fade, in seconds
     */
    public static final void setVisibleAnimated(final View $this$setVisible, boolean visible, boolean animate, float durationSeconds){
        if (visible == isVisible($this$setVisible)) { // nothing to change
            if (visible) { // a fade-out may still be running: keep the view shown
                $this$setVisible.animate().setListener(null).alpha(1.0F);
            }
            return;
        }

        if ((!animate)) {
            if (visible) { $this$setVisible.setAlpha(1.0F); }
            $this$setVisible.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            return;
        }

        long duration = (long) (durationSeconds * 1000);

        $this$setVisible.setAlpha(visible ? 0.0F : 1.0F);
        $this$setVisible.setVisibility(View.VISIBLE);

        $this$setVisible.animate()
                .alpha(visible ? 1.0F : 0.0F)
                .setDuration(duration)
                .setListener(visible ? null : new AnimatorListenerAdapter() { //when hiding, make the view invisible once the fade-out ends
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        $this$setVisible.setVisibility(View.INVISIBLE);
                    }
                });
}

    /** Sets the layout width of the view, given in dp */
    public static final void setWidth(View $this$setWidth, int w){    $this$setWidth.getLayoutParams().width = dpToPx(w, $this$setWidth.getContext());    }
}
