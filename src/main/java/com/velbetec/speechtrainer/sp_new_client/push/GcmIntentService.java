/*
 * Handles incoming push intents on the IntentService worker thread, turning each regular message's
 * extras into a PushMessage. That message is shown as a notification that opens the app's launch
 * activity. Showing a push also triggers a units sync and runs the application's restart handler
 * if one is set. The wake lock held by the delivering WakefulBroadcastReceiver is released once
 * handling of the intent finishes.
 */
package com.velbetec.speechtrainer.sp_new_client.push;

import com.velbetec.speechtrainer.R;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import app.analytics.event.EventName;
import app.telemetry.Logger;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velbetec.speechtrainer.TrainerApplication;

public class GcmIntentService extends IntentService {

    /**
     * Because the ID is fixed, each new push replaces the previous notification instead of
     * stacking beside it.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager notificationManager;
    private final String TAG = GcmIntentService.class.getSimpleName();

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // Only non-empty extras of message type "gcm" produce a notification. Other types are
        // skipped but still reach the wake lock release below.
        if (!extras.isEmpty()) {
            if ("gcm".equals(messageType)) {
                PushMessage pushMessage = buildPushMessage(extras);
                showNotification(pushMessage);
            }
        }

        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    private PushMessage buildPushMessage(Bundle extras) {
        // The analytics event is recorded for every push that reaches this point, even one later
        // dropped as blank.
        TrainerApplication.getAnalyticsTracker().trackPurchaseEvent(EventName.PurchaseActionLmsPush, null, null);
        String type = extras.getString("type");
        String title = extras.getString("title");
        String message = extras.getString("message");
        String data = extras.getString("data");
        PushMessage pushMessage = new PushMessage();
        pushMessage.setType(type);
        pushMessage.setTitle(title);
        pushMessage.setMessage(message);
        pushMessage.setData(data);

        Logger.debug(TAG, String.format("Got push notification from server with params:\nType - %s\nTitle - %s\nMessage - %s\nData - %s\n", type, title, message, data));
        return pushMessage;
    }


    private void showNotification(PushMessage pushMessage) {
        // A push is shown when either its title or its message has non-blank text. For example,
        // title " " with message null returns here and also skips the sync and the restart
        // handler.
        if ((pushMessage.getMessage() == null || pushMessage.getMessage().trim().length() < 1) && (pushMessage.getTitle() == null || pushMessage.getTitle().trim().length() < 1)) {
            return;
        }

        notificationManager = (NotificationManager)this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String pkg = getApplicationContext().getPackageName();
        // The launch activity is resolved at run time, so the notification opens whatever activity
        // the package declares as its launch entry.
        String mainActivity = getPackageManager().getLaunchIntentForPackage(pkg).getComponent().getClassName();
        Intent intent = new Intent();
        intent.setClassName(this, mainActivity);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        // The sync runs only for pushes that pass the blank check, and it runs before the
        // notification is built.
        TrainerApplication.getUnitsService().sync();

        // The channel the reminders post on; without one Android 8+ drops the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel("default_channel",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "default_channel");
        mBuilder.setSmallIcon(R.drawable.notification_icon);
        mBuilder.setContentTitle(pushMessage.getTitle());
        mBuilder.setContentText(pushMessage.getMessage());
        mBuilder.setDefaults(1);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);

        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        // The restart handler, when present, runs after notify on this worker thread.
        Runnable r = TrainerApplication.getRestartHandler();
        if (r != null) {
            r.run();

        }
    }
}
