/*
 * Polls the status of pending payments in the background and reschedules itself with AlarmManager.
 * Each handled intent walks the pending queue. Status-1 payments older than 36 hours are marked 3
 * and saved; the rest are checked with StatusChecker, and each outcome of 2 or 3 is logged to
 * analytics and broadcast through notifyStatus. While payments stay pending, the counter extra
 * picks the next delay from CHECK_INTERVALS. Once none remain and the state file exists, a 12-hour
 * repeating check takes over.
 */
package mp;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Time;
import java.util.HashMap;
import java.util.Map;

import mp.lib.DatabaseHelper;
import mp.lib.DebugLog;
import mp.lib.DebugLogger;
import mp.lib.MpLog;
import mp.lib.StateFile;
import mp.lib.StatusChecker;
import mp.lib.model.Payment;
import mp.lib.model.PendingQueue;

public class StatusUpdateService extends IntentService {
  /**
   * Delays in ms, indexed by counter: six of 1 minute, three of 3 minutes, three of 10 minutes,
   * one of 15 minutes and twelve of 3 hours. That is 25 entries, adding up to 37 hours.
   */
  private static final long[] CHECK_INTERVALS = {60000, 60000, 60000, 60000, 60000, 60000, 180000, 180000, 180000, 600000, 600000, 600000, 900000, 10800000, 10800000, 10800000, 10800000, 10800000, 10800000, 10800000, 10800000, 10800000, 10800000, 10800000, 10800000};

  public StatusUpdateService() {
    super("mp.StatusUpdateService");
  }

  public static void scheduleFirstCheck(Context context) {
    scheduleCheck(context, 0);
  }

  private static void scheduleCheck(Context context, int counter) {
    // A counter outside 0..24 schedules nothing, which ends the one-shot chain. For example,
    // counter 12 fires 900000 ms (15 minutes) from now.
    if (counter >= 0 && counter < CHECK_INTERVALS.length) {
      long time = System.currentTimeMillis() + CHECK_INTERVALS[counter];
      MpLog.info("StatusUpdateService : billing status check scheduled to " + new Time(time));
      Intent intent = new Intent();
      intent.setClass(context, StatusUpdateService.class);
      // The counter travels in the intent so that onHandleIntent can schedule the following step.
      intent.putExtra("counter", counter);
      ((AlarmManager) context.getSystemService("alarm")).set(0, time, PendingIntent.getService(context, 0, intent, 134217728));
    }
  }

  /**
   * Fires every 43200000 ms (12 hours); this intent carries no counter extra.
   */
  public static void scheduleRepeatingCheck(Context context) {
    DebugLogger logger = DebugLog.LOGGER;
    Intent intent = new Intent();
    intent.setClass(context, StatusUpdateService.class);
    ((AlarmManager) context.getSystemService("alarm")).setInexactRepeating(3, 43200000, 43200000, PendingIntent.getService(context, 0, intent, 134217728));
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    DebugLogger logger = DebugLog.LOGGER;
    // With broadcasts disabled nothing is polled or rescheduled, so the chain stops here.
    if (!MpUtils.isPaymentBroadcastEnabled(this)) {
      MpLog.warn("Broadcast is disabled, there is no sense to continue polling.");
      return;
    }
    // Intents from scheduleRepeatingCheck carry no counter, so MAX_VALUE is used. Adding 1 later
    // overflows to Integer.MIN_VALUE, which scheduleCheck ignores.
    int intExtra = intent.getIntExtra("counter", Integer.MAX_VALUE);
    DebugLogger counterLogger = DebugLog.LOGGER;

    PendingQueue pendingQueue = new PendingQueue(this);
    new StringBuilder("Pending Queue size: ").append(pendingQueue.size());
    DebugLogger sizeLogger = DebugLog.LOGGER;
    boolean hasPending = pendingQueue.size() > 0;
    if (hasPending) {
      SQLiteDatabase database = DatabaseHelper.getInstance(getApplicationContext()).open();
      Payment[] payments = pendingQueue.getPayments();
      long currentTimeMillis = System.currentTimeMillis();
      for (Payment payment : payments) {
        if (payment.getStatus() == 1) {
          // Strictly older than 36 hours (129600000 ms). For example, a payment created 37 hours
          // ago leaves 3600000 > 0, so it is failed without asking the server.
          if (currentTimeMillis - (payment.getCreatedTime() + 129600000) > 0) {
            DebugLogger expiredLogger = DebugLog.LOGGER;
            Analytics.startSession(this);
            Analytics.setProperty("service id", payment.getServiceId());
            Map hashMap = new HashMap();
            hashMap.put("payment failure reason", "message older than 36 hours");
            Analytics.logEvent("Purchase failed", hashMap);
            Analytics.endSession(this);
            payment.setStatus(3);
            payment.save(database);
            payment.notifyStatus(this);
          } else {
            MpLog.info("Checking payment status for message: " + payment.getMessageId());
            StatusChecker checker = new StatusChecker(this, database);
            checker.setPolling(true);
            checker.check(payment, null, true, 1, false);
            // Only a status of 2 or 3 after the check is logged and broadcast; a payment still at
            // 1 waits for the next round.
            boolean succeeded = payment.getStatus() == 2;
            boolean failed = payment.getStatus() == 3;
            if (succeeded || failed) {
              Analytics.startSession(this);
              Analytics.setProperty("service id", payment.getServiceId());
              if (succeeded) {
                Analytics.logEvent("Purchase successful", Analytics.purchaseParams(payment, this));
              } else {
                Map hashMap2 = new HashMap();
                hashMap2.put("payment failure reason", "server response");
                Analytics.logEvent("Purchase failed", hashMap2);
              }
              Analytics.endSession(this);
              DebugLogger finalLogger = DebugLog.LOGGER;
              payment.notifyStatus(this);
            }
          }
        } else {
          MpLog.info("Payment " + payment.getPaymentId() + " is already in final state.");
        }
      }
      DatabaseHelper.getInstance(getApplicationContext()).close();
      // Reloaded after the loop, so hasPending reflects the payments that reached status 2 or 3
      // during this pass.
      pendingQueue.reload();
      hasPending = pendingQueue.size() > 0;
    }
    if (StateFile.get(getApplicationContext()).exists()) {
      StateFile.update(getApplicationContext(), null);
    }
    // If payments are still pending, the next interval is scheduled. Otherwise the 12-hour
    // repeating check is set, but only when the state file exists.
    if (hasPending) {
      scheduleCheck(this, intExtra + 1);
    } else if (StateFile.get(getApplicationContext()).exists()) {
      scheduleRepeatingCheck(getApplicationContext());
    }
  }
}
