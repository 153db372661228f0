package mp.lib.model;

import android.webkit.JsResult;

/** The yes of the page's JavaScript confirm. */
final class ConfirmYesListener extends AlertOkListener {
	/**
	 * Yes confirms the result, the same as an alert's ok.
	 */
	ConfirmYesListener(DialogChromeClient client, JsResult result) {
		super(client, result);
	}
}
