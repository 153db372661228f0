package mp.lib.model;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** Cancels the page's JavaScript confirm: its no button, or the dialog cancelled. */
class ConfirmNoListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	final DialogChromeClient client;
	final JsResult result;

	ConfirmNoListener(DialogChromeClient client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Both paths cancel, so the page's script is released however the dialog closes without a
		// yes.
		result.cancel();
	}
}
