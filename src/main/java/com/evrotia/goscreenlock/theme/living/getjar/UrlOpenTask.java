package com.evrotia.goscreenlock.theme.living.getjar;

final class UrlOpenTask implements Runnable {
	private final String url;

	final DialogActivity activity;

	UrlOpenTask(final DialogActivity dialogActivity, final String urlSrc) {
		activity = dialogActivity;
		url = urlSrc;
	}

	@Override
	public void run() {
		activity.showProgress(url);
	}
}
