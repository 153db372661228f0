package mp;

import android.content.DialogInterface;

/** Backing out of the terms returns to the dialog under them. */
final class TermsCancelListener implements DialogInterface.OnCancelListener {
	final MpActivity activity;

	TermsCancelListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only the terms go; the dialog beneath them stays shown.
		activity.removeDialog(4);
	}
}
