/*
 * Declares three getters, each returning an Intent for implementers to supply.
 */
package com.velbetec.speechtrainer;

import android.content.Intent;

public interface IntentProvider {

    Intent getFirstIntent();

    Intent getSecondIntent();

    Intent getThirdIntent();
}
