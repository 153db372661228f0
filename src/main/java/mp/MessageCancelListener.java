package mp;

import android.content.DialogInterface;

/** Backing out of the pending or failed message closes the payment screen with its result. */
final class MessageCancelListener implements DialogInterface.OnCancelListener {
	final MpActivity activity;

	MessageCancelListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The result was set before this message was shown, so finishing returns it.
		activity.finish();
	}
}
