/*
 * Replaces the WebView's default JavaScript alert and confirm handling with native AlertDialogs
 * whose button labels come from ResourceLoader. Both methods return true, telling the WebView the
 * call is handled. The page therefore waits until one of the listeners receives the JsResult.
 */
package mp.lib.model;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import dialog.lib.NoOpLogger;
import dialog.lib.ResourceLoader;

final class DialogChromeClient extends WebChromeClient
{
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
	{
		NoOpLogger.logDebug("JsAlert: " + message);
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setMessage(message);
		builder.setPositiveButton(ResourceLoader.getString(view.getContext(), "ok"), new AlertOkListener(this, result));
		builder.setCancelable(true);
		// Cancelling by back key or outside touch goes to a listener of its own, which is also
		// handed the JsResult.
		builder.setOnCancelListener(new AlertCancelListener(this, result));
		builder.create().show();
		return true;
	}

	public final boolean onJsConfirm(WebView view, String url, String message, JsResult result)
	{
		NoOpLogger.logDebug("JsConfirm: " + message);
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setMessage(message);
		builder.setPositiveButton(ResourceLoader.getString(view.getContext(), "yes"), new ConfirmYesListener(this, result));
		builder.setNegativeButton(ResourceLoader.getString(view.getContext(), "no"), new ConfirmNoListener(this, result));
		builder.setCancelable(true);
		// Confirm has three exits (yes, no, cancel), and each gets its own listener holding the
		// same JsResult.
		builder.setOnCancelListener(new ConfirmCancelListener(this, result));
		builder.create().show();
		return true;
	}
}
