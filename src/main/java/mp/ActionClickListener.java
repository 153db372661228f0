package mp;

import android.content.DialogInterface;

/** A valid form's submit hands its values to the processor that waits for them. */
final class ActionClickListener implements DialogInterface.OnClickListener {
	final MpActivity activity;

	ActionClickListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// payService is used unchecked and must still be bound when the form is submitted.
		activity.payService.setProcessorParams(activity.actionDialogBuilder.getParams());
		activity.removeDialog(1);
	}
}
