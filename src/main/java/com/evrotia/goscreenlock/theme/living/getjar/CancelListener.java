package com.evrotia.goscreenlock.theme.living.getjar;

import android.content.DialogInterface;

/** Cancelling the GetJar progress abandons that step and shows the payment ways again. */
final class CancelListener implements DialogInterface.OnCancelListener {
	final DialogActivity activity;

	CancelListener(final DialogActivity dialogActivity) {
		activity = dialogActivity;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		// Called on back or an outside touch of the progress. The flag is set before dialog 1
		// opens again.
		activity.setSigningIn(true);
		activity.showDialog(1);
	}
}
