/*
 * Shows a practice reminder notification on a repeating schedule. scheduleAlarm optionally stores
 * today's midnight as the last trigger day, cancels any pending alarm for this receiver and sets a
 * new one from computeNextAlarmTime; onReceive clears the old notification and calls
 * showNotification, which posts a new one and reschedules with the trigger flag set. The stored
 * midnight plus the configured day interval and reminder time give the next alarm, so each firing
 * sets up the following one.
 */
package com.velbetec.speechtrainer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.telemetry.Logger;
import app.log.tags.AppLogKt;
import app.util.ext.CalendarUtils;

import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Shared by cancelNotification and showNotification so a new reminder replaces the old one.
     */
    private static final int NOTIFICATION_ID = 7123872;
    private static final int ALARM_REQUEST_CODE = 1209124;

    private static final String STORE_NAME = "AlarmReceiver_SharedPreferences";
    private static final String TIME_ALARM_TRIGGERED = "LAST_TIME_ALARM_TRIGGERED";

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long ALARM_TIME_WINDOW = 24 * 60 * 60 * 1000;

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public static void showNotification(Context context) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // Tapping the notification opens the app's launch activity.
        PendingIntent intent = PendingIntent.getActivity(context.getApplicationContext(), 0, i, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_channel");
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(true);
        builder.setTicker(context.getText(StringResources.need_practice_notification_text));
        builder.setContentTitle(context.getString(StringResources.need_practice_notification_title));
        builder.setContentText(context.getText(StringResources.need_practice_notification_text));
        builder.setContentIntent(intent);
        builder.setSmallIcon(R.drawable.notification_icon);

        Notification n = builder.build();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // From Android O a notification is shown only on an existing channel, so
            // "default_channel" is created before notify; creating it again is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(new NotificationChannel("default_channel",
                        context.getString(StringResources.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            notificationManager.notify(NOTIFICATION_ID, n);
        }

        // Rescheduling with the trigger flag records today as the last trigger day before the next
        // alarm is computed.
        scheduleAlarm(context, true);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    private static long computeNextAlarmTime(Context context) {
        AppSettings appConfig = TrainerApplication.getAppConfig();
        if (appConfig == null) {
            // -1 means no alarm, since scheduleAlarm sets one only for a positive time; a negative
            // interval also gives -1.
            return -1;
        }

        int intervalDays = appConfig.getPracticeDaysInterval();
        if (intervalDays < 0) {
            return -1;
        }

        long t0 = getLastTriggerTime(context);
        // intervalDays is widened to long here, so the product cannot overflow int. Example: last
        // trigger midnight M, interval 2 and reminder time R give M + 172,800,000 + R.
        long intervalMS = intervalDays * ALARM_TIME_WINDOW;
        long at = t0 + intervalMS + appConfig.getPracticeReminderTime();
        // An interval of zero moves to the following day once that time has passed.
        if (intervalDays == 0 && at <= System.currentTimeMillis()) {
            // E.g. interval 0 with today's reminder time already past gives tomorrow's midnight
            // plus R.
            at += ALARM_TIME_WINDOW;
        }

        return at;
    }

    private static long getLastTriggerTime(Context context) {
        SharedPreferences p = getPreferences(context);
        // In case no value has been found - we will use todayMidnight

        Calendar t0Cal = CalendarUtils.toCalendar(p.getLong(TIME_ALARM_TRIGGERED, CalendarUtils.todayMidnightMillis()));
        // Any stored time is normalized to its day's midnight, so the result is always a midnight.
        CalendarUtils.resetToMidnight(t0Cal);
        return t0Cal.getTimeInMillis();
    }

    public static void scheduleAlarm(Context context, boolean notificationTriggered) {
        if (notificationTriggered) {
            // save last alarm triggered time into SharedPreference
            SharedPreferences.Editor editor = getPreferences(context).edit();
            long midnightMillis = CalendarUtils.todayMidnightMillis();
            editor.putLong(TIME_ALARM_TRIGGERED, midnightMillis);
            editor.commit();
        }

        Intent i = new Intent(context, AlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and component give an equal PendingIntent, so cancel drops the
        // pending alarm and at most one remains.
        alarmManager.cancel(alarmIntent);

        long at = computeNextAlarmTime(context);

        if (at > 0) {
            AppLogKt.debugTagged("SP_ST AlarmReceiver", "Will set alarm to " + new Date(at).toString());
            // RTC fires at wall-clock time without waking the device; the alarm is one-shot and is
            // renewed when it fires.
            alarmManager.set(AlarmManager.RTC, at, alarmIntent);
        } else {
            AppLogKt.debugTagged("SP_ST AlarmReceiver", "Will NOT set alarm");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        cancelNotification(context);
        Logger.debug("SP_ST AlarmReceiver", "Timer poped. Showing user notification...");
        showNotification(context);
    }
}
