package com.evrotia.goscreenlock.theme.living.getjar;

final class DialogRefreshTask implements Runnable {
	final DialogActivity activity;

	DialogRefreshTask(final DialogActivity dialogActivity) {
		activity = dialogActivity;
	}

	@Override
	public void run() {
		activity.captureLogcat();
	}
}
