package com.evrotia.goscreenlock.theme.living.getjar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

/** The list of payment ways; backing out of it closes the purchase screen. */
final class PaymentListDialog extends Dialog implements DialogInterface.OnCancelListener {
	final DialogActivity owner;

	PaymentListDialog(Context context, DialogActivity owner) {
		super(context);
		this.owner = owner;
		// A window feature must be requested before content is set, so this is done in the
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setOnCancelListener(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the list ends the whole purchase screen, not just the dialog.
		owner.finish();
	}
}
