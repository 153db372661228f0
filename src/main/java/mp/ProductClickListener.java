package mp;

import android.content.DialogInterface;

/** Choosing a price point takes it into the cart. */
final class ProductClickListener implements DialogInterface.OnClickListener {
	final MpActivity activity;

	ProductClickListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the row's position in the price-point list and is stored as is.
		activity.creditPriceIndex = which;
		activity.removeDialog(6);
		activity.showDialog(2);
	}
}
