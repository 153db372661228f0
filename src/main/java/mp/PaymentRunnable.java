package mp;

/** A service without a cart: the payment starts at once. */
final class PaymentRunnable implements Runnable {
	final MpActivity activity;

	PaymentRunnable(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// This goes straight to preparing, with no cart or confirmation in between.
		activity.preparePayment();
	}
}
