package mp;

import android.content.DialogInterface;

/** Backing out while the service loads cancels the payment. */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {
	final MpActivity activity;

	LoadingCancelListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// This cancels the whole payment, not only the loading dialog.
		activity.cancelPayment();
	}
}
