/*
 * Keeps a time of day as a long millisecond value in preferences and edits it in a dialog holding
 * a single TimePicker. The calendar field holds the value in memory: onSetInitialValue loads it,
 * onBindDialogView copies its hour and minute into the picker, and onDialogClosed reads the picker
 * back, offers the result to change listeners and persists it. The summary shows the calendar
 * formatted with the device's time format.
 */
package com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TimePicker;

import androidx.appcompat.view.ContextThemeWrapper;

import app.util.ext.CalendarUtils;

import com.velbetec.speechtrainer.AppSettings;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.topica.R;

import java.util.Calendar;
import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 *
 *   A [[Preference]] storing time of day
 */
public final class TimePreference extends DialogPreference {

    private final Calendar calendar;

    /**
     * Created once per preference and reused for every dialog, which is why onCreateDialogView
     * detaches it first.
     */
    private TimePicker picker;

    public TimePreference(Context context) {
        this(context, null);
    }

    public TimePreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public TimePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.calendar = CalendarUtils.toCalendar(0L);
        this.picker = new TimePicker(
                new ContextThemeWrapper(getContext(), R.style.TopicaTimePickerTheme));

        setPositiveButtonText(R.string.ok);
        setNegativeButtonText(R.string.cancel);
    }

    @Override
    public CharSequence getSummary() {
        return DateFormat.getTimeFormat(getContext()).format(new Date(calendar.getTimeInMillis()));
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        TimePickerKt.setHour(picker, calendar.get(Calendar.HOUR_OF_DAY));
        TimePickerKt.setMinute(picker, calendar.get(Calendar.MINUTE));
    }

    @Override
    protected View onCreateDialogView() {
        // A View can have only one parent; if an earlier dialog still holds the picker, adding it
        // again would throw IllegalStateException, so it is removed from that parent first.
        ViewParent parent = picker.getParent();
        ViewGroup par = parent instanceof ViewGroup ? (ViewGroup)parent : null;
        if (par != null) {
            par.removeView(picker);
        }

        return picker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (!positiveResult) {
            return;
        }

        // Only the picker's hour and minute carry over; CalendarUtils.timeOfDayMillis turns them
        // into the stored millisecond value.
        calendar.setTimeInMillis(CalendarUtils.timeOfDayMillis(TimePickerKt.getHour(picker), TimePickerKt.getMinute(picker)));

        // A listener returning false stops the save, yet the calendar already holds the new time,
        // so the summary below still shows it.
        if (callChangeListener(calendar.getTimeInMillis())) {
            persistLong(calendar.getTimeInMillis());
            notifyChanged();
        }
        setSummary(getSummary());
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        AppSettings config = TrainerApplication.getAppConfig();
        long timeMillis = config.getPracticeReminderTime();
        if (restorePersistedValue) {
            // -1 means nothing has been stored, in which case the practice reminder time from the
            // app settings stays as the value.
            long persistedTimeMillis = getPersistedLong(-1);
            if (persistedTimeMillis != -1) {
                timeMillis = persistedTimeMillis;
            }
        }

        calendar.setTimeInMillis(timeMillis);
        setSummary(getSummary());
    }

    public TimePreference(Context context, AttributeSet attrs, int defStyleAttr,
                          int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask drops attrs and bit 4 substitutes the default style; for example mask 6
        // yields (context, null, dialogPreferenceStyle).
        this(context, ((mask & 2) != 0) ? null : attrs,
                ((mask & 4) != 0) ? android.R.attr.dialogPreferenceStyle : defStyleAttr);
    }

    public TimePreference(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask replaces attrs with null, so mask 2 behaves like the one-argument
        // constructor.
        this(context, (mask & 2) != 0 ? (AttributeSet)null : attrs);
    }
}
