package mp;

import android.content.DialogInterface;

import dialog.lib.CardState;

/** The card-state list: the first row is "not available", the others the states. */
final class CardClickListener implements DialogInterface.OnClickListener {
	final MpActivity activity;

	CardClickListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Row 0 stores an empty code, and row n maps to state n-1: row 3 gives getAll()[2].
		activity.actionDialogBuilder.setParam("__state__", which == 0 ? "" : CardState.getAll()[which - 1].code);
		activity.removeDialog(16);
		activity.showDialog(1);
	}
}
