/*
 * Runs the confirmation step of one SMS payment away from the caller's thread. It sets the
 * message's billing status, then validates and saves the message under the message's lock. It
 * broadcasts the status change and has the processor send the SMS with a delivery PendingIntent.
 * Finally it hands the message to a BillingStatusPoller with a PurchaseInfoCallback bound to this
 * thread. The context, database, waiter and listener all come from the processor.
 */
package mp.lib.model;

import dialog.lib.BillingStatusPoller;
import dialog.lib.DebugLog;
import dialog.lib.NoOpLogger;

class ConfirmationThread extends Thread {

    final SmsMessageProcessor processor;
    final PaymentMessage message;
    ConfirmationThread(SmsMessageProcessor processor, PaymentMessage message) {
        this.processor = processor;
        this.message = message;
    }
    @Override
    public void run() {
        try {
            NoOpLogger.logDebug("confirmation pattern:" +message.getConfirmPattern());
            NoOpLogger.logDebug("failed pattern:" +message.getFailedPattern());
            message.setBillingStatus(1);

            // The check and the save hold the message's monitor, the same lock failProcessing
            // takes while it changes the status and releases the waiter.
            synchronized (message) {
                if (!message.isValid()) {
                    failProcessing(false, "message does not validate");
                    return;
                } else if (!message.save(processor.database)) {
                    failProcessing(false, "message does not compute");
                    return;
                }
            }

            message.broadcastStatusChange(processor.context);
            processor.sendDeliveryIntent(message);

            BillingStatusPoller poller = new BillingStatusPoller(processor.context, processor.database);
            poller.setRequireFinal(false);
            poller.poll(message,new PurchaseInfoCallback(this), false, 12, false);

        } catch (Exception e) {
            // An InterruptedException is not logged, but like any other exception it still reaches
            // the listener notification below.
            if (!(e instanceof InterruptedException))
                DebugLog.logUnhandled(e);

            if ( processor.listener != null) {
                processor.listener.onPaymentProcessed(message);
            }
        }
    }

    /**
     * Sets status 3 and releases the processor's waiter while holding the message lock. Both
     * callers pass false, so the message is not saved again here.
     */
    private void failProcessing(boolean save, String reason) {
        NoOpLogger.logWarning(reason);
        synchronized (message) {
            message.setBillingStatus(3);
            if (save) message.save(processor.database);
            processor.waiter.release();
        }
    }

}
