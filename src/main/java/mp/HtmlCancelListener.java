package mp;

import android.content.DialogInterface;

/** Backing out of the confirmation page cancels the payment. */
final class HtmlCancelListener implements DialogInterface.OnCancelListener {
	final MpActivity activity;

	HtmlCancelListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Backing out has the same effect as the confirmation's no button.
		activity.cancelPayment();
	}
}
