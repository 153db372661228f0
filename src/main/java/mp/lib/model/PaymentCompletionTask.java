package mp.lib.model;

import mp.MpUtils;
import dialog.lib.DebugLog;
import dialog.lib.NoOpLogger;

/**
 * Runs on the payment thread. It blocks on the processor's waiter unless the payment has already
 * succeeded or failed, then settles the status, drops the payment from the pending list, logs it
 * and notifies the listener.
 */
class PaymentCompletionTask implements Runnable {
	final BasePaymentProcessor processor;
	final PaymentMessage payment;
	
	PaymentCompletionTask(BasePaymentProcessor processor, PaymentMessage payment) {
		this.processor = processor;
		this.payment = payment;
	}

	@Override
	public void run() {
		boolean reported = false;
		try {
			// Wait for the pending incoming message signaling payment success/fail,
			// or until the wait timeout is reached.
			boolean success = (payment.getBillingStatus() == 2);
			boolean failed = (payment.getBillingStatus() == 3);

			if (!success && !failed) {
				try {
					// The waiter is read here, after startPayment has replaced it for this
					// payment.
					processor.waiter.lock();
				}
				catch (Exception ex) {
					NoOpLogger.logDebug("Waiting thread was interrupted.", ex);
				}
			}

			// Double opt-in was requested but no opt-in message was sent:
			// override the status to FAILED.
			if ((payment.getOptinStatus() == 1) && (payment.getBillingStatus() == 1)) {
				if (!MpUtils.isPaymentBroadcastEnabled(processor.context) && (processor.service.getPaymentMode() == 0)) {
					DebugLog.logWarning("Double optin message was not sent, payment status overridden to MESSAGE_STATUS_FAILED");
					payment.setBillingStatus(3);
				}
			} else if (payment.getOptinStatus() == 3) {
				NoOpLogger.logDebug("Double optin message was optional, and there was no opt-in message sent");
			}

			synchronized (BasePaymentProcessor.pendingPayments) {
				BasePaymentProcessor.pendingPayments.remove(payment);
			}

			processor.logPaymentEvent(payment, processor.service);

			if (processor.listener != null) {
				reported = true;
				processor.listener.onPaymentProcessed(payment);
			}

			NoOpLogger.logDebug("Payment completed with billingstatus: " + payment.getBillingStatus());
			NoOpLogger.logDebug("Time taken: " + (System.currentTimeMillis() - payment.getCreatedAt()) + "ms");

		}
		catch (Exception e) {
			// The listener is still notified on any failure before it was, with whatever billing
			// status the payment holds. Interruptions are not reported as unhandled.
			if (processor.listener != null && !reported) {
				processor.listener.onPaymentProcessed(payment);
			}
			if (!(e instanceof InterruptedException)) {
				DebugLog.logUnhandled(e);
			}
		}
	}
}
