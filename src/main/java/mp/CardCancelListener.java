package mp;

import android.content.DialogInterface;

/** Backing out of the card-state list keeps the state chosen before. */
final class CardCancelListener implements DialogInterface.OnCancelListener {
	final MpActivity activity;

	CardCancelListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The earlier state stays because nothing is written to the form's params.
		activity.removeDialog(16);
	}
}
