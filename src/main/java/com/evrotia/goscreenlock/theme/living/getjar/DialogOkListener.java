/*
 * Positive-button handler for a dialog of DialogActivity that puts the activity into signing-in
 * mode and shows dialog 1.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import android.content.DialogInterface;

/**
 * 注册dialog的确定按钮监听器
 */
final class DialogOkListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	DialogOkListener(final DialogActivity dialogActivity) {
		activity = dialogActivity;
	}

	// 收到用户Click事件对应的行为
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The flag is set before showDialog, the reverse of ShowOptionsTask, which clears it.
		activity.setSigningIn(true);
		activity.showDialog(1);
	}
}
