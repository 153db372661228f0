package mp.lib.model;

import mp.Analytics;
import dialog.lib.BillingCallback;

/**
 * Releases the confirmation thread's waiter once a payment leaves status 1.
 */
class PurchaseInfoCallback implements BillingCallback {
	final ConfirmationThread owner;

	PurchaseInfoCallback(ConfirmationThread owner) {
		this.owner = owner;
	}

	@Override
	public void onPaymentUpdated(PaymentMessage paymentMsg) {
		// Locks on the message, as SmsReceiver does while changing its status, so the status read
		// and the release stay consistent.
		synchronized (paymentMsg) {
			if (paymentMsg.getBillingStatus() == 1) {
				// Pending still so we'll keep waiting...
			} else {
				// Status changed meaning it finished or failed.
				if (!owner.processor.running) {
					// The analytics event is logged only while the processor's running flag is
					// false.
					Analytics.logEvent("purchase info from server");
				}
				owner.processor.waiter.release();
			}
		}
	}
}
