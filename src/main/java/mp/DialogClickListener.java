package mp;

import android.view.View;

/** The confirmation page's buttons: ok (id 4) pays, no (id 5) cancels. */
final class DialogClickListener implements View.OnClickListener {
	final MpActivity activity;

	DialogClickListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == 4) {
			// These are the same steps as a direct buy from the cart: the processing dialog, then
			// the payment.
			activity.removeDialog(7);
			activity.showDialog(3);
			activity.preparePayment();
		} else if (view.getId() == 5) {
			activity.cancelPayment();
		}
	}
}
