package mp;

import android.content.DialogInterface;

/** Backing out of the price points keeps the one chosen before. */
final class ProductCancelListener implements DialogInterface.OnCancelListener {
	final MpActivity activity;

	ProductCancelListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// creditPriceIndex is left as it was, so the earlier choice stays.
		activity.removeDialog(6);
	}
}
