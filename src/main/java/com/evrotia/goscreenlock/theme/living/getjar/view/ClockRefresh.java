/*
 * Refreshes the clock text when run, by calling updateTime on the clock view that the receiver
 * holds.
 */
package com.evrotia.goscreenlock.theme.living.getjar.view;

/** Runnable which refreshes clock view. */
final class ClockRefresh implements Runnable {
	final TimeTickReceiver receiver;
	ClockRefresh(TimeTickReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public final void run() {
		receiver.owner.updateTime();
	}
}
