package com.evrotia.goscreenlock.theme.living.getjar;

/** Starts the GetJar payment: the user's sign-in. */
final class PaymentTask implements Runnable {
	final DialogActivity activity;

	PaymentTask(final DialogActivity dialogActivity) {
		activity = dialogActivity;
	}

	@Override
	public void run() {
		// Wraps ensureUserAuth so the sign-in can be posted or run later as a Runnable.
		activity.ensureUserAuth();
	}
}
