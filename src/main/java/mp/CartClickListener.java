package mp;

import android.text.TextUtils;
import android.view.View;

/**
 * The cart's buttons: buy (id 4) pays, after the confirmation page when the service has one; info
 * (6) shows the terms; the credits dropdown (7) the list of price points.
 */
final class CartClickListener implements View.OnClickListener {
	final MpActivity activity;

	CartClickListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case 4:
			// The cart is removed before either next step, so it is not left underneath.
			activity.removeDialog(2);
			// Either the HTML or the plain confirmation text is enough to show the confirmation
			// page.
			if (!TextUtils.isEmpty(activity.service.getConfirmationHtml())
					|| !TextUtils.isEmpty(activity.service.getConfirmationText())) {
				activity.showDialog(7);
			} else {
				// The processing dialog goes up before the payment is prepared.
				activity.showDialog(3);
				activity.preparePayment();
			}
			break;
		case 6:
			activity.showDialog(4);
			break;
		case 7:
			activity.showDialog(6);
			break;
		default:
			break;
		}
	}
}
