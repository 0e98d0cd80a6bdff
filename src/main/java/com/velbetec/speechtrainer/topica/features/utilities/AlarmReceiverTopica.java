/*
 * Sends daily practice reminders using one alarm that is set again by hand after each reminder.
 * When the alarm fires, onReceive clears any reminder still shown and asks LessonPreviewLoader for
 * text and an image based on the unit categories and the current week. showNotification then posts
 * them, stores today's midnight as the last trigger day and schedules the next alarm. That alarm's
 * time comes from the trigger day plus the practice day interval and reminder time in app
 * settings. The trigger day lives in a private preferences file, so it survives restarts.
 */
package com.velbetec.speechtrainer.topica.features.utilities;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.telemetry.Logger;
import app.util.ext.CalendarUtils;
import app.log.tags.AppLogKt;

import com.velbetec.speechtrainer.AppSettings;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.topica.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Calendar;
import java.util.Date;

public class AlarmReceiverTopica extends BroadcastReceiver {
    private static final String LOG_TAG = "SP_ST AlarmReceiverTopica";
    /**
     * Fixed so that notify and cancel always address the same single reminder.
     */
    private static final int NOTIFICATION_ID = 7123873;
    /**
     * A fixed request code and target give the same PendingIntent each time, which lets cancel
     * remove the earlier alarm.
     */
    private static final int ALARM_REQUEST_CODE = 1209125;
    /**
     * 86,400,000 ms.
     */
    private static final long ONE_DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;
    /**
     * Preference key holding the midnight millis of the last day a reminder was shown.
     */
    private static final String LAST_TIME_ALARM_TRIGGERED = "LAST_TIME_ALARM_TRIGGERED";
    private static final String SHARED_PREFERENCE_FILE_NAME = "AlarmReceiverTopica_SharedPreferences";

    /**
     * Cancels the practice reminder notification.
     */
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Builds a practice reminder notification to be displayed
     *
     * @param context - context for the notification.
     * @return - the builder for the notification
     */

    public static NotificationCompat.Builder buildNotification(Context context) {
        Intent launchIntent =
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(
                context.getApplicationContext(), 0, launchIntent, 0);
        // Must match the channel id created in showNotification on Android O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_channel");
        builder.setAutoCancel(true);
        // Posting again under the same id updates the reminder silently instead of alerting again.
        builder.setOnlyAlertOnce(true);
        builder.setTicker(context.getText(
                R.string.need_practice_notification_text));
        builder.setContentTitle(
                context.getText(R.string.need_practice_notification_title));
        builder.setContentText(context.getText(
                R.string.need_practice_notification_text));
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.notification_icon);
        return builder;
    }

    /**
     * Displays the practice reminder notification and schedules the next alarm.
     **/
    public static void showNotification(Context context, String contentDescription, Bitmap theImage) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel the builder names; creating an existing channel again changes nothing.
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel("default_channel",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

        NotificationCompat.Builder builder = buildNotification(context);
        // A non-null description replaces the default text set by buildNotification.
        if (contentDescription != null)
            builder.setContentText(contentDescription);

        if (theImage != null) {
            builder.setLargeIcon(theImage);
            NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
            pictureStyle.bigPicture(theImage);
            // Hides the large icon in the expanded view so the image is not shown twice.
            pictureStyle.bigLargeIcon(null);
            builder.setStyle(pictureStyle);
        }
        if (notificationManager != null)
            notificationManager.notify(NOTIFICATION_ID, builder.build());

        // Every posted reminder marks today as the trigger day, so the next alarm counts from
        // today.
        scheduleAlarm(context, true);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gets the next planned time for alarm
     *
     * @param context - the context where the alarm started from.
     * @return - time of the next planned alarm in milliseconds, or -1 if none is planned
     */
    public static long getNextAlarmTime(Context context) {
        AppSettings settings = TrainerApplication.getAppConfig();
        if (settings == null) {
            return -1;
        }
        int practiceDaysInterval = settings.getPracticeDaysInterval();

        // A negative interval disables reminders. Zero schedules an alarm on the last trigger
        // day at the reminder time, or on the following day once that time has passed.
        if (practiceDaysInterval < 0) {
            return -1;
        }
        // Example: last trigger at midnight M, interval 2 and reminder offset R give M +
        // 172,800,000 + R; the reminder time is added as a millisecond offset from that midnight.
        long nextAlarmTime = getLastTriggerTime(context) +
                (ONE_DAY_IN_MILLIS * practiceDaysInterval) + settings.getPracticeReminderTime();
        // Only interval zero is pushed forward; a positive interval can still return a time
        // already past.
        if (practiceDaysInterval == 0 && nextAlarmTime <= System.currentTimeMillis()) {
            nextAlarmTime += ONE_DAY_IN_MILLIS;
        }
        return nextAlarmTime;
    }

    private static long getLastTriggerTime(Context context) {
        // Default when nothing is stored, so the first schedule counts from today.
        long millis = CalendarUtils.todayMidnightMillis();
        millis = getPrefs(context).getLong(LAST_TIME_ALARM_TRIGGERED, millis);
        Calendar pendingMidnight = CalendarUtils.toCalendar(millis);
        CalendarUtils.resetToMidnight(pendingMidnight);
        return pendingMidnight.getTimeInMillis();
    }

    /**
     * Schedules an alarm to send a practice reminder notification to the user, optionally
     * storing the current day as the last trigger time first.
     */
    public static void scheduleAlarm(Context context, boolean updateLastTriggerTime) {
        if (updateLastTriggerTime) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            long now = CalendarUtils.todayMidnightMillis();
            editor.putLong(LAST_TIME_ALARM_TRIGGERED, now);
            // commit writes synchronously before scheduling continues.
            editor.commit();
        }

        // Schedule a new intent for this receiver class
        Intent intent = new Intent(context, AlarmReceiverTopica.class);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and updates its
        // extras.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelled before deciding, so when no time is planned no old alarm remains.
        alarmManager.cancel(alarmIntent);

        long nextPracticeTime = getNextAlarmTime(context);
        // getNextAlarmTime returns -1 to mean no reminder.
        if (nextPracticeTime > 0) {
            AppLogKt.debugTagged(LOG_TAG, "Will set alarm to " + new Date(nextPracticeTime).toString());
            // RTC uses wall-clock time and does not wake the device; a due alarm is delivered when
            // the device next wakes.
            alarmManager.set(AlarmManager.RTC, nextPracticeTime, alarmIntent);
        } else {
            AppLogKt.debugTagged(LOG_TAG, "Will NOT set alarm");
        }

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        cancelNotification(context);
        Logger.debug(LOG_TAG, "Timer poped. Showing user notification...");

        // The preview is keyed by the week of the year of the current time.
        new LessonPreviewLoader().requestPreview(
                UnitProvider.getInstance().getCategories(),
                CalendarUtils.weekOfYear(Calendar.getInstance().getTimeInMillis()),
                new Function1<NotificationContent, Unit>() {
                    @Override
                    public Unit invoke(NotificationContent content) {
                        // The next alarm is scheduled only through showNotification, so it depends
                        // on this callback running.
                        showNotification(
                                context,
                                content.getText(),
                                content.getBitmap());
                        return Unit.INSTANCE;
                    }
                });
    }
}
