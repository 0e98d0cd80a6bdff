/*
 * Reaches settings from the main menu's side menu and checks what they change. clickItem finds a
 * row by its label and clicks it as the list would; find searches a view tree depth first for a
 * widget of a given class, which locates the fields of dialogs. The first test picks a reminder
 * time and reads the reminder alarm that is scheduled. The second opens a hidden debug screen by
 * tapping the version row ten times and typing a code. It then sets a new server address and
 * expects a sign-out, followed by a sign-in against a second LMS on port 8090.
 */
package com.velbetec.speechtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.velbetec.speechtrainer.sp_new_client.ui.SpSettingsUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.BaseMenuAdapter;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.login.LoginViaEmailActivityTopica;
import com.velbetec.speechtrainer.topica.features.utilities.AlarmReceiverTopica;

import lms.LmsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

/** Settings from the side menu: a new reminder time moves the practice reminder; a new server address signs the user out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static void clickItem(ListView list, String label, Context context) {
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            Object item = items.getItem(i);
            // Side menu rows take their label from a string resource; any other row is read as a
            // Preference by its title.
            String text = item instanceof BaseMenuAdapter.MenuItem
                    ? context.getString(((BaseMenuAdapter.MenuItem) item).textResId) : String.valueOf(((Preference) item).getTitle());
            if (text.equals(label)) {
                // getView with no view to reuse builds a fresh row, which is passed to
                // performItemClick as if the user had tapped it.
                list.performItemClick(items.getView(i, null, list), i, items.getItemId(i));
                return;
            }
        }
        // A missing label fails the test here instead of clicking nothing.
        throw new AssertionError(label + " is not in the list");
    }

    @Test
    public void aNewReminderTimeIsKeptAndMovesTheReminder() throws Exception {
        try (AppRun user = AppRun.newUser("ben.jones@example.com", "secret123")) {
            Activity menu = user.screen;
            // The main menu's controller is kept because follow replaces user.controller, and the
            // menu is resumed through it later.
            ActivityController<? extends Activity> mainMenu = user.controller;
            menu.findViewById(R.id.left_side_menu_button).performClick();
            clickItem((ListView) menu.findViewById(R.id.side_menu_list), menu.getString(R.string.settings), menu);
            user.run(500);
            PreferenceActivity settings = (PreferenceActivity) user.follow();

            clickItem(settings.getListView(), settings.getString(R.string.settings_practiceReminderHourAndMinute_titleText), settings);
            AlertDialog timeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The time picker is found by class in the dialog's view tree.
            TimePicker picker = (TimePicker) find(timeDialog.getWindow().getDecorView(), TimePicker.class);
            picker.setHour(8);
            picker.setMinute(30);
            timeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            user.run(500);

            // The main menu is resumed before the alarms are read, as when the user returns to it.
            mainMenu.pause().stop().restart().start().resume(); // back to the main menu
            ShadowAlarmManager alarms = shadowOf((AlarmManager) menu.getSystemService(Context.ALARM_SERVICE));
            Calendar reminder = null;
            // Of all scheduled alarms, only those aimed at AlarmReceiverTopica count; if several
            // match, the last one read is kept.
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (AlarmReceiverTopica.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                    reminder = Calendar.getInstance();
                    reminder.setTimeInMillis(alarm.getTriggerAtMs());
                }
            }
            // The reminder is expected seven days on at 8:30: from day 100 of the year, the alarm
            // falls on day 107.
            Calendar inAWeek = Calendar.getInstance();
            inAWeek.add(Calendar.DAY_OF_YEAR, 7);
            assertEquals(inAWeek.get(Calendar.DAY_OF_YEAR), reminder.get(Calendar.DAY_OF_YEAR));
            assertEquals(8, reminder.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, reminder.get(Calendar.MINUTE));
        }
    }

    @Test
    public void aNewServerAddressSignsTheUserOutAndRestartsTheApp() throws Exception {
        try (AppRun user = AppRun.newUser("fay.black@example.com", "secret123")) {
            Activity menu = user.screen;
            menu.findViewById(R.id.left_side_menu_button).performClick();
            clickItem((ListView) menu.findViewById(R.id.side_menu_list), menu.getString(R.string.settings), menu);
            user.run(500);
            PreferenceActivity settings = (PreferenceActivity) user.follow();
            // The version row is clicked ten times to open the debug code prompt.
            for (int i = 0; i < 10; i++) {
                clickItem(settings.getListView(), settings.getString(R.string.software_version_title), settings);
            }
            AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) code.findViewById(R.id.input)).setText("DEBUG_CODE_PLACEHOLDER"); // the code the app asks for
            code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent debugScreen;
            // Intents with no component, which open no screen of the app, are passed over until
            // the debug screen's intent.
            do { // past the intents that name no screen
                debugScreen = user.nextIntent();
            } while (debugScreen.getComponent() == null);
            PreferenceActivity debug = user.show(SpSettingsUiActivity.class, debugScreen);
            clickItem(debug.getListView(), debug.getString(R.string.lms_server_address_custom), debug);
            AlertDialog address = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) find(address.getWindow().getDecorView(), EditText.class)).setText("http://127.0.0.1:8090");
            address.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            // The app restarts on the sign-in screen after the address changes.
            user.restarted(LoginViaEmailActivityTopica.class); // signed out: the sign-in screen
            assertFalse(TrainerApplication.getUnitsService().isLoggedIn());
            assertEquals("http://127.0.0.1:8090", TrainerApplication.getAppConfig().getDeviceId()); // the LMS address
            // The second server serves the same data directory, so the account exists on it; it is
            // stopped in finally even when an assertion fails.
            LmsServer other = LmsServer.start(8090, new File("stubs/lms/data"));
            try {
                user.type(R.id.signin_username_input, "fay.black@example.com");
                user.type(R.id.signin_password_input, "secret123");
                user.click(R.id.btn_login);
                user.run(3000);
                // The sign-in reaches the new address, which stays kept after it.
                assertEquals("http://127.0.0.1:8090", TrainerApplication.getAppConfig().getDeviceId());
                assertTrue(TrainerApplication.getUnitsService().isLoggedIn());
            } finally {
                other.stop();
            }
        }
    }

    /**
     * Depth first: the view itself is checked, then each child's subtree in order; the first match
     * wins, and null means none.
     */
    private static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
