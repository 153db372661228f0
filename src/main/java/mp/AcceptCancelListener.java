package mp;

import android.content.DialogInterface;

/** Backing out of the legal text returns to the dialog it was opened from, if any. */
final class AcceptCancelListener implements DialogInterface.OnCancelListener {
	final MpActivity activity;
	final int previousDialog;

	AcceptCancelListener(MpActivity activity, int previousDialog) {
		this.activity = activity;
		this.previousDialog = previousDialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The legal text is dropped so that it is rebuilt the next time it opens.
		activity.removeDialog(5);
		// -1 means no dialog opened the legal text, so nothing is shown again.
		if (previousDialog != -1) {
			activity.showDialog(previousDialog);
		}
	}
}
