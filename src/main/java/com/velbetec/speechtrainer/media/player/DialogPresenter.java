/*
 * Contract for passing a built Dialog on to be shown.
 */
package com.velbetec.speechtrainer.media.player;

import android.app.Dialog;

public interface DialogPresenter {
    public void showDialog(Dialog dialog);
}
