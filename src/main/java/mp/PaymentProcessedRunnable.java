package mp;

import android.app.Activity;
import android.content.Intent;

import mp.lib.model.PaymentMessage;

/**
 * Hands the caller the payment's result; a payment still pending shows the pending message (when
 * the service has one), a failed one the failure, and the screen closes once it is read.
 */
final class PaymentProcessedRunnable implements Runnable {
	final MpActivity activity;
	final PaymentMessage message;

	PaymentProcessedRunnable(MpActivity activity, PaymentMessage message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		// A screen that is already finishing gets no second result and no new dialogs.
		if (activity.isFinishing()) {
			return;
		}
		// A null message is reported as a failure rather than as an empty result.
		if (message == null) {
			activity.finishWithFailure();
			return;
		}
		Intent data = new Intent();
		data.putExtra(MpActivity.RESULT_BILLINGSTATUS, message.getBillingStatus());
		data.putExtra(MpActivity.RESULT_SERVICE_ID, message.getServiceId());
		data.putExtra(MpActivity.RESULT_PRODUCT_NAME, message.getProduct());
		data.putExtra(MpActivity.RESULT_MESSAGEID, message.getId());
		data.putExtra(MpActivity.RESULT_USER_ID, message.getUserId());
		data.putExtra(MpActivity.RESULT_CREDIT_NAME, message.getCreditName());
		data.putExtra(MpActivity.RESULT_CREDIT_AMOUNT, message.getCreditAmount());
		data.putExtra(MpActivity.RESULT_PRICE_AMOUNT, message.getPriceAmount());
		data.putExtra(MpActivity.RESULT_PRICE_CURRENCY, message.getPriceCurrency());
		data.putExtra(MpActivity.RESULT_PAYMENT_CODE, message.getRequestId());
		// The result is set before any dialog, so finishing from the message still returns it.
		activity.setResult(Activity.RESULT_OK, data);
		// Status 1 shows the pending message only when the service is known and enables it;
		// otherwise the screen closes at once.
		if (message.getBillingStatus() == 1 && activity.service != null && activity.service.isEnablePendingText()) {
			activity.showDialog(8);
		} else if (message.getBillingStatus() == 3) {
			activity.showDialog(9);
		} else {
			activity.finish();
		}
	}
}
