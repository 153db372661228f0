package mp;

import android.content.DialogInterface;

/** Backing out of the cart cancels the payment. */
final class CartCancelListener implements DialogInterface.OnCancelListener {
	final MpActivity activity;

	CartCancelListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling here ends the whole payment, not just this dialog.
		activity.cancelPayment();
	}
}
