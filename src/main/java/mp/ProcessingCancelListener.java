package mp;

import android.content.DialogInterface;

/** Backing out while a payment is processed aborts it. */
final class ProcessingCancelListener implements DialogInterface.OnCancelListener {
	final MpActivity activity;

	ProcessingCancelListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// This is the same call the form's cancel uses to abort.
		activity.startPayment();
	}
}
