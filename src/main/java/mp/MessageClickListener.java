package mp;

import android.view.View;

/** The pending or failed message's ok closes the payment screen with its result. */
final class MessageClickListener implements View.OnClickListener {
	final MpActivity activity;

	MessageClickListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// setResult already ran, so finish hands the caller that result.
		activity.finish();
	}
}
