package com.evrotia.goscreenlock.theme.living.getjar;

final class ShowProgressTask implements Runnable {
	private final String message;

	final DialogActivity activity;

	ShowProgressTask(final DialogActivity dialogActivity, final String message) {
		activity = dialogActivity;
		this.message = message;
	}

	@Override
	public void run() {
		// Lets showProgress run on the thread that runs this task, such as the UI thread through a
		// post.
		activity.showProgress(message);
	}
}
