/*
 * Reads and writes a TimePicker's hour and minute through the API-level-23 accessors when the
 * running platform has them, and through the older boxed Integer current-hour and current-minute
 * accessors otherwise, so callers need no version check.
 */
package com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens;

import android.os.Build;
import android.widget.TimePicker;

public final class TimePickerKt {

    public static final int getHour(TimePicker picker) {
        return Build.VERSION.SDK_INT >= 23 ? picker.getHour(): picker.getCurrentHour().intValue();
    }

    public static final int getMinute(TimePicker picker) {
        return Build.VERSION.SDK_INT >= 23 ? picker.getMinute(): picker.getCurrentMinute().intValue();
    }

    public static final void setHour(TimePicker picker, int value) {
        if (Build.VERSION.SDK_INT >= 23)
            picker.setHour(value);
        else
            picker.setCurrentHour(Integer.valueOf(value));
    }

    public static final void setMinute(TimePicker picker, int value) {
        if (Build.VERSION.SDK_INT >= 23)
            picker.setMinute(value);
        else
            picker.setCurrentMinute(Integer.valueOf(value));
    }

}
