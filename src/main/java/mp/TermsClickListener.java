package mp;

import android.view.View;

/**
 * The terms' buttons: the first (id 4) accepts and pays, or in card billing goes back; the terms
 * and conditions (id 6) open the legal text.
 */
final class TermsClickListener implements View.OnClickListener {
	final MpActivity activity;

	TermsClickListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == 4) {
			activity.removeDialog(4);
			// Card billing (mode 4) keeps the cart. Otherwise the cart goes and processing starts.
			if (activity.service.getPaymentMode() != 4) {
				activity.removeDialog(2);
				activity.showDialog(3);
				activity.preparePayment();
			}
		} else if (view.getId() == 6) {
			activity.showDialog(5);
		}
	}
}
