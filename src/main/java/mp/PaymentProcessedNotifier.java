package mp;

import mp.lib.model.PaymentMessage;

/** Tells the bound activity, on the main thread, how a payment ended. */
class PaymentProcessedNotifier implements Runnable {
	final MpService service;
	final PaymentMessage message;

	PaymentProcessedNotifier(MpService service, PaymentMessage message) {
		this.service = service;
		this.message = message;
	}

	@Override
	public void run() {
		// With no bound activity, the message is dropped, not kept for later.
		if (service.listener != null) {
			service.listener.onPaymentProcessed(message);
		}
	}
}
