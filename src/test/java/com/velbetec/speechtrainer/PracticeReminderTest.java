/*
 * Starts the app as the launcher would, then the first screen the splash asks for, pumping each
 * for about 1.5 s. It then takes the next alarm Robolectric recorded and checks its trigger time
 * against local midnight today plus seven days plus the app's configured time of day. Firing the
 * alarm's PendingIntent must post exactly one notification, on an existing channel and with the
 * practice title. Its content intent must start the launcher activity again.
 */
package com.velbetec.speechtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/** The practice reminder: scheduled when a screen comes up, it fires a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class PracticeReminderTest {

    /**
     * Builds the activity named by the intent through setup, then gives background work about 1.5
     * s to post back, as in AppStartTest.
     */
    private static Activity start(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }

    @Test
    public void theReminderFiresANotificationThatOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launcher);
        // The intent the splash started is consumed here and started as well, since the reminder
        // is checked only after that screen has come up.
        start(shadowOf(app).getNextStartedActivity()); // the first screen after the splash

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        int days = 7; // the Topica app reminds once a week
        long timeOfDay = app.getResources().getInteger(R.integer.time_of_day_to_notify_at);
        // With a resource value of 36,000,000 ms, the expected trigger is today's midnight plus
        // 604,800,000 ms plus 36,000,000 ms, that is 10:00 a week later; the 1000L keeps the
        // product in long.
        assertEquals(midnight.getTimeInMillis() + days * 24 * 3600 * 1000L + timeOfDay, alarm.getTriggerAtMs());

        // Sending the alarm's operation delivers its intent, and idling the main looper lets the
        // receiver post the notification before it is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        Notification reminder = shown.get(0);
        // The notification's channel id must name a channel registered with the
        // NotificationManager.
        assertNotNull(notifications.getNotificationChannel(reminder.getChannelId()));
        assertEquals(app.getString(R.string.need_practice_notification_title),
                reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Sending the content intent records the start on the application's shadow, where it is
        // read next.
        reminder.contentIntent.send();
        assertEquals(launcher.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
    }
}
