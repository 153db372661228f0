package mp.lib.model;

import android.webkit.JsResult;

/** The page's JavaScript alert cancelled. */
final class AlertCancelListener extends ConfirmNoListener {
	/**
	 * Cancelling an alert cancels its JsResult, the same as a confirm's no.
	 */
	AlertCancelListener(DialogChromeClient client, JsResult result) {
		super(client, result);
	}
}
