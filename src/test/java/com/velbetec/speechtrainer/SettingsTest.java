package com.velbetec.speechtrainer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.velbetec.speechtrainer.sp_new_client.ui.adapters.BaseMenuAdapter;
import com.velbetec.speechtrainer.topica.features.utilities.AlarmReceiverTopica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Settings from the side menu: a new reminder time is kept and moves the practice reminder. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static void clickItem(ListView list, String label, Context context) {
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            Object item = items.getItem(i);
            String text = item instanceof BaseMenuAdapter.MenuItem
                    ? context.getString(((BaseMenuAdapter.MenuItem) item).textResId) : String.valueOf(((Preference) item).getTitle());
            if (text.equals(label)) {
                list.performItemClick(items.getView(i, null, list), i, items.getItemId(i));
                return;
            }
        }
        throw new AssertionError(label + " is not in the list");
    }

    @Test
    public void aNewReminderTimeIsKeptAndMovesTheReminder() throws Exception {
        try (NewUser user = NewUser.signIn("ben.jones@example.com", "secret123")) {
            Activity menu = user.mainMenu.get();
            menu.findViewById(R.id.left_side_menu_button).performClick();
            clickItem((ListView) menu.findViewById(R.id.side_menu_list), menu.getString(R.string.settings), menu);
            NewUser.run(500);
            PreferenceActivity settings = (PreferenceActivity) user.next();

            clickItem(settings.getListView(), settings.getString(R.string.settings_practiceReminderHourAndMinute_titleText), settings);
            AlertDialog timeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
            TimePicker picker = findPicker(timeDialog.getWindow().getDecorView());
            picker.setHour(8);
            picker.setMinute(30);
            timeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            NewUser.run(500);

            user.mainMenu.pause().stop().restart().start().resume(); // back to the main menu
            ShadowAlarmManager alarms = shadowOf((AlarmManager) menu.getSystemService(Context.ALARM_SERVICE));
            Calendar reminder = null;
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (AlarmReceiverTopica.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                    reminder = Calendar.getInstance();
                    reminder.setTimeInMillis(alarm.getTriggerAtMs());
                }
            }
            Calendar inAWeek = Calendar.getInstance();
            inAWeek.add(Calendar.DAY_OF_YEAR, 7);
            assertEquals(inAWeek.get(Calendar.DAY_OF_YEAR), reminder.get(Calendar.DAY_OF_YEAR));
            assertEquals(8, reminder.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, reminder.get(Calendar.MINUTE));
        }
    }

    private static TimePicker findPicker(View view) {
        if (view instanceof TimePicker) return (TimePicker) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TimePicker found = findPicker(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
