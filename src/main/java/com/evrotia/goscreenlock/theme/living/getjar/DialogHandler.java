/*
 * Handler that, on any message, shows dialog 1 of DialogActivity unless its prefStore already
 * reports loaded. Errors from that check or from showing are printed and dropped.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import android.os.Handler;
import android.os.Message;

final class DialogHandler extends Handler {

	final DialogActivity activity;

	DialogHandler(DialogActivity activity) {
		this.activity = activity;
	}

	// 收到消息时，若尚未就绪则显示对话框
	@Override
	public void handleMessage(Message msg) {
		try {
			if (!activity.prefStore.isLoaded())
				activity.showDialog(1);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
}
