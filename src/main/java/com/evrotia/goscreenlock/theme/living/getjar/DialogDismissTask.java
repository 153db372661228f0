/*
 * Runnable that dismisses DialogActivity's progress dialog. It does nothing if the dialog is
 * absent, already hidden, or the activity is finishing.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

/**
 * 关闭对话框Runnable对象
 */
final class DialogDismissTask implements Runnable {
	final DialogActivity activity;
	
	DialogDismissTask(DialogActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()
				&& !activity.isFinishing()) {
			activity.progressDialog.dismiss();
		}
	}
}
