package mp;

/** When the payment screen closes, its analytics session is sent. */
final class TearDownRunnable implements Runnable {
	final MpActivity activity;

	TearDownRunnable(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// This ends the session for the activity it was built with.
		Analytics.endSession(activity);
	}
}
