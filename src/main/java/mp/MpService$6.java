/*
 * Worker thread started by MpService.onAction that runs a payment action away from the caller's
 * thread. Afterwards it resets the service's state to 0 through the service's main-looper handler.
 * A PaymentException from the action is forwarded to the service's listener on that handler, after
 * the reset. A null payment skips the action but still resets the state.
 */
package mp;

import mp.lib.PaymentException;
import mp.lib.model.Payment;
import mp.lib.model.PaymentAction;

final class MpService$6 extends Thread {
    final MpService service;
    final Payment payment;
    final PaymentAction model;
    final int threadId;

    MpService$6(MpService service, Payment payment, PaymentAction model, int threadId) {
        this.service = service;
        this.payment = payment;
        this.model = model;
        this.threadId = threadId;
    }

    @Override
    public final void run() {
        try {
            if (payment != null) model.execute(service.paymentSession, payment, service.params, service.listener);
            service.handler.post(new Runnable() {
                @Override
                public final void run() {
                    service.state = 0;
                }
            });

            return;
        } catch (PaymentException error) {
            service.handler.post(new Runnable() {
                @Override
                public final void run() {
                    service.state = 0;
                    if (service.listener != null) {
                        service.listener.onPaymentError(error);
                    }
                }
            });
        }

        return;
    }

}
