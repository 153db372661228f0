/*
 * Background loop that sends message code 4 to the activity's handler every 1.5 seconds until the
 * activity's stopped flag is set or the thread is interrupted.
 */
package com.evrotia.goscreenlock.theme.living.getjar.guide;

import android.os.Message;

final class MessagePollingTask implements Runnable
{

	final ViewPageActivity activity;

	MessagePollingTask(final ViewPageActivity vpactivity) {
		this.activity = vpactivity;
	}

	@Override
	public final void run() {
		// Posts a page-change message every 1.5 seconds until stopped
		while (!activity.stopped && !Thread.currentThread().isInterrupted()) {
			try {
				Message m = new Message();
				m.what = 4;
				activity.handler.sendMessage(m);
				Thread.sleep(1500);
			} catch (final InterruptedException e) {
				// Restoring the interrupt flag makes the while condition fail, so the loop ends.
				Thread.currentThread().interrupt();
			}
		}
	}

}
