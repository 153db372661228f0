package mp.lib.model;

import dialog.lib.BillingCallback;

/** After the widget was cancelled: a payment the server confirmed ends as bought, anything else as cancelled. */
final class PollResultCallback implements BillingCallback {
	final DialogCancelListener listener;

	PollResultCallback(DialogCancelListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPaymentUpdated(PaymentMessage payment) {
		// Both outcomes first close the database and remove dialog 0.
		listener.state.dbHelper.close();
		listener.activity.removeDialog(0);
		// Only status 2 counts as bought.
		if (payment.getBillingStatus() == 2) {
			payment.broadcastStatusChange(listener.activity);
			listener.activity.onPaymentProcessed(payment);
		} else {
			listener.activity.cancelPayment();
		}
	}
}
