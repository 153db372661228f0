/*
 * Runnable that only calls DialogActivity.captureLogcat, so log capture can be posted like any
 * other task.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

final class LogcatCaptureTask implements Runnable {
	final DialogActivity activity;

	LogcatCaptureTask(final DialogActivity dialogActivity) {
		activity = dialogActivity;
	}

	@Override
	public void run() {
		activity.captureLogcat();
	}
}
