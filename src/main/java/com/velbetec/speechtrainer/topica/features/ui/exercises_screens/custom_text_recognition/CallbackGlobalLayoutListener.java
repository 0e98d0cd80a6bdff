/*
 * Adapts a Kotlin no-argument function into a global layout listener, so the function runs every
 * time the observed view tree finishes a layout pass.
 */
package com.velbetec.speechtrainer.topica.features.ui.exercises_screens.custom_text_recognition;

import android.view.ViewTreeObserver;

import kotlin.jvm.functions.Function0;

final class CallbackGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final Function0 callback;

    CallbackGlobalLayoutListener(Function0 callback) {
        this.callback = callback;
    }

    @Override
    public final void onGlobalLayout() {
        callback.invoke();
    }
}
