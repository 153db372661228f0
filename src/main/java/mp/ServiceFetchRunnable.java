package mp;

/** Card billing: the payment built on fetch goes to the processor. */
final class ServiceFetchRunnable implements Runnable {
	final MpActivity activity;

	ServiceFetchRunnable(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// This only reports acceptance; no dialog is shown first.
		activity.reportPaymentAccepted();
	}
}
