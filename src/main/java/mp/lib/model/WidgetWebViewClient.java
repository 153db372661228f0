/*
 * Handles page events for the payment WebView on behalf of the activity. A finished page removes
 * dialog 0, which DialogCancelListener shows while polling. sms: links open in an external
 * activity instead of loading in the view. A load error shows a toast and finishes the activity
 * with failure.
 */
package mp.lib.model;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import mp.Analytics;
import mp.MpActivity;
import dialog.lib.NoOpLogger;
import dialog.lib.ResourceLoader;

final class WidgetWebViewClient
		extends WebViewClient
{

	final MpActivity activity;

	WidgetWebViewClient(MpActivity activity)
	{
		this.activity = activity;
	}

	public final void onPageFinished(WebView view, String url)
	{
		activity.removeDialog(0);
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning false lets the WebView load any non-sms URL itself. For sms: URLs an
		// ACTION_VIEW intent goes to whatever app handles the scheme, and true stops the WebView
		// from loading it.
		if (!url.startsWith("sms:"))
		{
			return false;
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			return true;
		}
	}

	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		Analytics.logEvent("Widget load failed");
		NoOpLogger.logError("Received error: " + errorCode + " " + description);
		Toast.makeText(view.getContext(), ResourceLoader.getString(view.getContext(), "fetching_fail_no_data"), Toast.LENGTH_LONG).show();
		// Any load error, including one from a subresource the platform reports here, ends the
		// whole payment flow.
		activity.finishWithFailure();
	}

	public final void onUnhandledKeyEvent(WebView view, KeyEvent event)
	{
		NoOpLogger.logDebug("UnhandledKeyEvent!");
	}
}
