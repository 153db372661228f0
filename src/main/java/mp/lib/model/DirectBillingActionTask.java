package mp.lib.model;

import dialog.lib.NetworkException;
import dialog.lib.NoOpLogger;

/** After a carrier-billing payment was stopped at its confirmation: runs the service's cancel action. */
final class DirectBillingActionTask implements Runnable {
	final DirectBillingProcessor processor;
	final MessageSource service;
	final PaymentMessage payment;

	DirectBillingActionTask(DirectBillingProcessor processor, MessageSource service, PaymentMessage payment) {
		this.processor = processor;
		this.service = service;
		this.payment = payment;
	}

	@Override
	public void run() {
		// With no service or no cancel action, the task goes straight to saving.
		ActionModel cancel = service != null ? service.getCancelAction() : null;
		if (cancel != null) {
			try {
				cancel.execute(service, payment, null, null);
			} catch (NetworkException e) {
				NoOpLogger.logError("Cancel action failed", e);
			}
		}
		// Without a database, the payment is not saved at all.
		if (processor.database != null) {
			payment.save(processor.database);
		}
	}
}
