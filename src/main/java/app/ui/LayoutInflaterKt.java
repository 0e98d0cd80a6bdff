/*
 * Inflates a layout resource with the given ViewGroup's context and that group as parent,
 * attaching only when asked; the default variant uses false when mask bit 2 is set.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

public final class LayoutInflaterKt {
    public static final View inflate(ViewGroup viewGroup, int layoutId, boolean attachToRoot) {
        Intrinsics.checkNotNullParameter(viewGroup, "$this$inflate");
        // Passing the parent even when not attaching lets its layout params apply to the inflated
        // root.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, attachToRoot);
        Intrinsics.checkNotNullExpressionValue(inflate, "LayoutInflater.from(cont…utId, this, attachToRoot)");
        return inflate;
    }

    public static View inflate$default(ViewGroup viewGroup, int layoutId, boolean attachToRoot, int mask, Object obj) {
        if ((mask & 2) != 0) {
            attachToRoot = false;
        }
        return inflate(viewGroup, layoutId, attachToRoot);
    }
}
