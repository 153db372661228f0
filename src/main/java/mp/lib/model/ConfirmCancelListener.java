package mp.lib.model;

import android.webkit.JsResult;

/** The page's JavaScript confirm cancelled. */
final class ConfirmCancelListener extends ConfirmNoListener {
	/**
	 * Cancelling the dialog counts as the confirm's no.
	 */
	ConfirmCancelListener(DialogChromeClient client, JsResult result) {
		super(client, result);
	}
}
