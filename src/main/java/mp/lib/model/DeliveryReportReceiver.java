package mp.lib.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A payment SMS that was not delivered fails its payment and ends the wait for it. */
final class DeliveryReportReceiver extends BroadcastReceiver {
	final SmsMessageProcessor processor;

	DeliveryReportReceiver(SmsMessageProcessor processor) {
		this.processor = processor;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only a failed delivery acts; an OK report leaves the payment as it is.
		if (getResultCode() == Activity.RESULT_OK) {
			return;
		}
		// A missing extra gives -1.
		long id = intent.getLongExtra("com.fortumo.android.extra.MESSAGE_ID", -1);
		synchronized (BasePaymentProcessor.pendingPayments) {
			for (Object pending : BasePaymentProcessor.pendingPayments) {
				PaymentMessage payment = (PaymentMessage) pending;
				if (payment.getId() == id) {
					// The payment's own lock keeps the status change and its save together.
					synchronized (payment) {
						payment.setBillingStatus(3);
						payment.save(processor.database);
					}
					// The waiter is released once for each matching payment.
					processor.waiter.release();
				}
			}
		}
	}
}
