package mp.lib.model;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** Confirms the page's JavaScript alert or confirm. */
class AlertOkListener implements DialogInterface.OnClickListener {
	final DialogChromeClient client;
	final JsResult result;

	AlertOkListener(DialogChromeClient client, JsResult result) {
		this.client = client;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The page's script stays blocked until the result is confirmed or cancelled.
		result.confirm();
	}
}
