package mp;

import android.view.View;

/**
 * The legal text's buttons: the first (id 4) accepts and pays, or in card billing only closes it;
 * back (id 5) returns to the terms.
 */
final class AcceptClickListener implements View.OnClickListener {
	final MpActivity activity;

	AcceptClickListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.removeDialog(5);
		if (view.getId() == 4) {
			// In card billing (mode 4), accepting only closes the text; the terms and the cart
			// stay.
			if (activity.service.getPaymentMode() != 4) {
				activity.removeDialog(4);
				activity.removeDialog(2);
				// The processing dialog goes up before the payment is prepared.
				activity.showDialog(3);
				activity.preparePayment();
			}
		} else if (view.getId() == 5) {
			activity.showDialog(4);
		}
	}
}
