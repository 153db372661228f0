package mp;

import android.content.DialogInterface;

import java.util.HashMap;

/** Cancelling a form aborts the payment and wakes the processor that waits for the form. */
final class ActionCancelListener implements DialogInterface.OnCancelListener {
	final MpActivity activity;

	ActionCancelListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The service may already be unbound, hence the null check below.
		MpService service = activity.payService;
		activity.startPayment();
		if (service != null) {
			// An empty map is the answer for a cancelled form.
			service.setProcessorParams(new HashMap());
		}
	}
}
