package com.evrotia.goscreenlock.theme.living.getjar.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Refreshes the clock on each minute tick, on the clock's own handler. */
final class TimeTickReceiver extends BroadcastReceiver {
	final ClockView owner;

	TimeTickReceiver(ClockView owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The system sends ACTION_TIME_TICK once a minute, and only to receivers registered at run
		// time.
		if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
			// A new ClockRefresh is made for each tick.
			owner.handler.post(new ClockRefresh(this));
		}
	}
}
