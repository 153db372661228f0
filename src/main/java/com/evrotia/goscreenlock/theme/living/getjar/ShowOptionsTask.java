/*
 * Runnable that clears the signing-in flag of DialogActivity and then shows dialog 1, the
 * counterpart of DialogOkListener.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

/**
 * 显示选项的效果, for Runnable
 */
final class ShowOptionsTask implements Runnable {
	final DialogActivity activity;

	ShowOptionsTask(final DialogActivity dialogActivity) {
		activity = dialogActivity;
	}

	@Override
	public void run() {
		activity.setSigningIn(false);
		activity.showDialog(1);
	}
}
