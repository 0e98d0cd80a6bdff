/*
 * Bound and started Android service that drives a payment. Each start intent builds a
 * PaymentSession from its bundle and a processor chosen by payment type, and the service registers
 * itself as that processor's listener. Processor events are relayed to the client listener through
 * a main-looper Handler, while payment actions run on MpService$6 threads. Input requests block
 * the calling thread until the client answers through deliverResult or sendParams. Payment
 * requests are looked up or written in the database and then, depending on status, are reported at
 * once, rechecked or refused; any pending payment starts StatusUpdateService polling.
 */
package mp;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Map;
import java.util.Set;

import mp.lib.DatabaseHelper;
import mp.lib.DebugLog;
import mp.lib.DebugLogger;
import mp.lib.DeviceInfo;
import mp.lib.InputRequest;
import mp.lib.OperatorInfo;
import mp.lib.PaymentException;
import mp.lib.PaymentRecordWriter;
import mp.lib.StatusChecker;
import mp.lib.model.DefaultPaymentProcessor;
import mp.lib.model.InputResponse;
import mp.lib.model.Payment;
import mp.lib.model.PaymentAction;
import mp.lib.model.PaymentProcessor;
import mp.lib.model.PaymentSession;
import mp.lib.model.PendingQueue;
import mp.lib.model.Type1PaymentProcessor;
import mp.lib.model.Type4PaymentProcessor;

public class MpService extends Service implements PaymentProcessor.Listener {
  private final Binder binder = new LocalBinder();
  PaymentSession paymentSession;
  private PaymentProcessor processor = null;
  PaymentProcessor.Listener listener = null;
  /**
   * Passed to processor.send by sendPayment and to each action by MpService$6; it stays null until
   * setParams is called.
   */
  Map params = null;
  /**
   * Guards inputReady. The wait in onInputRequest and the notify calls in deliverResult,
   * sendParams and the no-listener runnable all use this monitor.
   */
  private Object lock = new Object();
  private boolean inputReady = false;
  /**
   * Set by onAction and reset to 0 on the handler when the action thread ends. It is volatile
   * because more than one thread writes it.
   */
  volatile int state = 0;
  /**
   * Every client listener callback is posted here, so each one runs on the main thread.
   */
  final Handler handler = new Handler(Looper.getMainLooper());

  public final class LocalBinder extends Binder {
    public LocalBinder() {
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return this.binder;
  }

  @Override
  public void onCreate() {
    DebugLogger logger = DebugLog.LOGGER;
    super.onCreate();
  }

  private void processIntent(Intent intent) {
    DebugLogger logger = DebugLog.LOGGER;
    Bundle service = intent.getBundleExtra("com.fortumo.android.extra.SERVICE");
    // Without the service bundle the intent is ignored, and the existing session and processor
    // stay as they were.
    if (service == null) {
      DebugLogger missingLogger = DebugLog.LOGGER;
      return;
    }
    this.paymentSession = new PaymentSession(this, service);
    // The new session is already stored even when it has no items; in that case the old processor
    // is kept.
    if (this.paymentSession.getItemCount() <= 0) {
      return;
    }
    // An existing processor is stopped and detached first, so the branch below always builds a
    // fresh processor for this session.
    if (this.processor != null) {
      DebugLogger releaseLogger = DebugLog.LOGGER;
      releaseProcessor();
    }
    if (this.processor == null) {
      // Type 1 and type 4 sessions get their own processor classes; any other type uses
      // DefaultPaymentProcessor.
      this.processor = this.paymentSession.getPaymentType() == 1 ? new Type1PaymentProcessor() : this.paymentSession.getPaymentType() == 4 ? new Type4PaymentProcessor() : new DefaultPaymentProcessor();
      DebugLogger processorLogger = DebugLog.LOGGER;
      new StringBuilder("payment processor: ").append(this.processor.getClass().getSimpleName());
      DebugLogger initLogger = DebugLog.LOGGER;
      this.processor.init(this, DatabaseHelper.getInstance(getApplicationContext()));
      this.processor.setSession(this.paymentSession);
      this.processor.setListener(this);
    }
    // The operator's mcc and mnc are set as processor params on every intent that gets this far.
    OperatorInfo operator = DeviceInfo.getOperatorInfo(this);
    this.processor.setParam("mcc", operator.getMcc());
    this.processor.setParam("mnc", operator.getMnc());
  }

  private void releaseProcessor() {
    if (this.processor != null) {
      this.processor.stop();
      this.processor.setListener((PaymentProcessor.Listener) null);
      this.processor = null;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    DebugLogger logger = DebugLog.LOGGER;
    releaseProcessor();
  }

  @Override
  public void onStart(Intent intent, int i) {
    super.onStart(intent, i);
    processIntent(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int i, int i2) {
    processIntent(intent);
    return 2;
  }

  public final PaymentProcessor.Listener getListener() {
    return this.listener;
  }

  public final synchronized void setParams(Map map) {
    this.params = map;
  }

  @Override
  public final void onPaymentError(final PaymentException error) {
    this.handler.post(new Runnable() {
      @Override
      public final void run() {
        if (MpService.this.listener != null) {
          MpService.this.listener.onPaymentError(error);
        }
      }
    });
  }

  @Override
  public final void onInputRequest(final InputRequest request) {
    synchronized (this.lock) {
      // Cleared before posting, so a true value left from an earlier round cannot end the wait
      // below early.
      this.inputReady = false;
    }
    this.handler.post(new Runnable() {
      @Override
      public final void run() {
        if (MpService.this.listener != null) {
          MpService.this.listener.onInputRequest(request);
        } else {
          DebugLogger logger = DebugLog.LOGGER;
          synchronized (MpService.this.lock) {
            MpService.this.inputReady = true;
            MpService.this.lock.notify();
          }
        }
      }
    });
    synchronized (this.lock) {
      try {
        while (!this.inputReady) {
          this.lock.wait();
        }
      } catch (InterruptedException e) {
      }
      this.inputReady = false;
    }
  }

  /**
   * Stores the client's answer in the processor before waking the waiting thread, so the processor
   * sees the response once onInputRequest returns. Requires a processor created by processIntent.
   */
  public final void deliverResult(InputResponse response) {
    this.processor.setResponse(response);
    synchronized (this.lock) {
      this.inputReady = true;
      this.lock.notify();
    }
  }

  @Override
  public final void onAction(PaymentAction action, Payment payment, int newState) {
    // The state is published before the worker thread starts; the thread resets it to 0 when the
    // action finishes or throws a PaymentException.
    this.state = newState;
    new MpService$6(this, payment, action, newState).start();
  }

  @Override
  public final void onPaymentProcessed(final Payment payment) {
    DebugLogger logger = DebugLog.LOGGER;
    // The status broadcast and the pending-queue check run on the calling thread; only the
    // listener call is posted.
    payment.notifyStatus(this);
    PendingQueue pendingQueue = new PendingQueue(this);
    pendingQueue.reload();
    // Any payment still pending starts the status polling chain at its first interval.
    if (pendingQueue.size() > 0) {
      StatusUpdateService.scheduleFirstCheck(this);
    }
    this.handler.post(new Runnable() {
      @Override
      public final void run() {
        if (MpService.this.listener != null) {
          MpService.this.listener.onPaymentProcessed(payment);
          return;
        }
        new StringBuilder("onPaymentProcessed()- listener null, can't pass message: ").append(payment.describe(null));
        DebugLogger listenerLogger = DebugLog.LOGGER;
      }
    });
  }

  public final synchronized void setListener(PaymentProcessor.Listener listener) {
    this.listener = listener;
  }

  /**
   * Finds the payment for this request, service and device. If none exists, it writes a record
   * from requestData and reads it back, then returns whatever handlePayment decides.
   */
  public final boolean processPaymentRequest(String serviceId, String requestId, String requestData) {
    DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
    SQLiteDatabase database = helper.open();
    DebugLogger logger = DebugLog.LOGGER;
    String deviceId = DeviceInfo.getDeviceId(this);
    Payment payment = Payment.find(database, requestId, serviceId, deviceId);
    if (payment != null) {
      DebugLogger foundLogger = DebugLog.LOGGER;
      helper.close();
    } else {
      DebugLogger createLogger = DebugLog.LOGGER;
      new PaymentRecordWriter(this, database).write(requestId, requestData, serviceId);
      payment = Payment.find(database, requestId, serviceId, deviceId);
      helper.close();
    }
    return handlePayment(payment);
  }

  public final void sendParams(Map map) {
    // Keys and values are cast to String, so a map holding other types throws ClassCastException
    // before the waiting thread is woken.
    for (String next : (Set<String>) map.keySet()) {
      this.processor.setParam(next, (String) map.get(next));
    }
    // Wakes onInputRequest in the same way deliverResult does.
    synchronized (this.lock) {
      this.inputReady = true;
      this.lock.notify();
    }
  }

  public final void sendPayment(Payment payment) {
    // Sends with the params from setParams, which may still be null.
    this.processor.send(payment, this.params);
  }

  public final void stopPayment(Payment payment) {
    // For types 1 and 4, the payment status is set to 0 while holding the payment's monitor; other
    // types keep their status.
    synchronized (payment) {
      if (this.paymentSession.getPaymentType() == 1 || this.paymentSession.getPaymentType() == 4) {
        payment.setStatus(0);
      }
    }
    if (this.processor != null) {
      // The typed processors are cancelled before stop; other processors are only stopped.
      if (this.processor instanceof Type1PaymentProcessor) {
        ((Type1PaymentProcessor) this.processor).cancel();
      } else if (this.processor instanceof Type4PaymentProcessor) {
        ((Type4PaymentProcessor) this.processor).cancel();
      }
      this.processor.stop();
    }
  }

  /**
   * Decides from the stored status. Status 2 is reported at once. Status 1 is rechecked with
   * StatusChecker if the payment was created less than 3 hours (10800000 ms) ago. Any other
   * status, an older status-1 payment or a null payment returns false.
   */
  private boolean handlePayment(final Payment payment) {
    if (payment != null) {
      if (payment.getStatus() == 2) {
        payment.notifyStatus(this);
        this.handler.post(new Runnable() {
          @Override
          public final void run() {
            if (MpService.this.listener != null) {
              MpService.this.listener.onPaymentProcessed(payment);
            } else {
              DebugLogger logger = DebugLog.LOGGER;
            }
          }
        });
        return true;
      } else if (payment.getStatus() != 1 || System.currentTimeMillis() - payment.getCreatedTime() >= 10800000) {
        return false;
      } else {
        DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
        new StatusChecker(this, helper.open()).check(payment);
        // After the check, a payment still at 1 or moved to 2 is reported and counts as handled;
        // any other status closes the database and returns false.
        if (payment.getStatus() == 1 || payment.getStatus() == 2) {
          helper.close();
          payment.notifyStatus(this);
          this.handler.post(new Runnable() {
            @Override
            public final void run() {
              if (MpService.this.listener != null) {
                MpService.this.listener.onPaymentProcessed(payment);
              } else {
                DebugLogger logger = DebugLog.LOGGER;
              }
            }
          });
          return true;
        }
        helper.close();
        return false;
      }
    } else {
      return false;
    }
  }
}
