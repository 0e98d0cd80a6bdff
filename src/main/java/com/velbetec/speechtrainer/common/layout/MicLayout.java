/*
 * Sets the mic view's size and top margin, and the adaptive heights and facing margins of the two
 * answer-option views.
 */
package com.velbetec.speechtrainer.common.layout;

import android.view.View;

import app.util.ext.Side;
import app.util.ext.ViewExtensions;

import kotlin.jvm.internal.Intrinsics;

public final class MicLayout {
    public static final void layoutMicAndOptions(View micView, View userAnswerOption1View, View userAnswerOption2View) {
        // Each check throws on a null argument before any view is changed, so a bad call leaves
        // all three untouched.
        Intrinsics.checkNotNullParameter(micView, "micView");
        Intrinsics.checkNotNullParameter(userAnswerOption1View, "userAnswerOption1View");
        Intrinsics.checkNotNullParameter(userAnswerOption2View, "userAnswerOption2View");
        ViewExtensions.setSizes(micView, 74, Side.WIDTH, Side.HEIGHT);
        // A negative top margin, -38, shifts the mic view up by that amount from its normal
        // position.
        ViewExtensions.setMargins(micView, -38, Side.TOP);
        ViewExtensions.setHeightAdaptive(userAnswerOption1View, 102);
        ViewExtensions.setMargins(userAnswerOption1View, 3, Side.BOTTOM);
        ViewExtensions.setHeightAdaptive(userAnswerOption2View, 102);
        ViewExtensions.setMargins(userAnswerOption2View, 3, Side.TOP);
    }
}
