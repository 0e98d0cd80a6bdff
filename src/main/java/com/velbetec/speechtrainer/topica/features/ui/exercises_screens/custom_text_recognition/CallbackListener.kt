/*
 * Wraps an optional Runnable as a DialogHelper result listener; it runs the Runnable for any
 * result code and does nothing when it is null.
 */
package com.velbetec.speechtrainer.topica.features.ui.exercises_screens.custom_text_recognition

import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper

class CallbackListener(var callback: Runnable?) : DialogHelper.DialogResultListener {

    override fun onResult(result: Int) {
        if (callback != null)
            callback!!.run()
    }
}
