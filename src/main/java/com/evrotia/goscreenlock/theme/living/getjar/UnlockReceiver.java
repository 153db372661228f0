package com.evrotia.goscreenlock.theme.living.getjar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Closes the preview when the lock-screen view sends its unlock broadcast. */
final class UnlockReceiver extends BroadcastReceiver {
	final PreviewTheme preview;

	UnlockReceiver(PreviewTheme preview) {
		this.preview = preview;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action reaching this receiver is ignored.
		if ("com.evrotia.goscreenlock.unlock".equals(intent.getAction())) {
			preview.finish();
		}
	}
}
