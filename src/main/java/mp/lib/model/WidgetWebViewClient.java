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

	WidgetWebViewClient(MpActivity mpactivity)
	{
		activity = mpactivity;
	}

	public final void onPageFinished(WebView webview, String s)
	{
		activity.removeDialog(0);
	}

	public final boolean shouldOverrideUrlLoading(WebView webview, String s)
	{
		if (!s.startsWith("sms:"))
		{
			return false;
		}
		else
		{
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(s));
			activity.startActivity(intent);
			return true;
		}
	}

	public final void onReceivedError(WebView webview, int i, String s, String s1)
	{
		Analytics.logEvent("Widget load failed");
		NoOpLogger.logError((new StringBuilder()).append("Received error: ").append(i).append(" ").append(s).toString());
		Toast.makeText(webview.getContext(), ResourceLoader.getString(webview.getContext(), "fetching_fail_no_data"), 1).show();
		activity.finishWithFailure();
	}

	public final void onUnhandledKeyEvent(WebView webview, KeyEvent keyevent)
	{
		NoOpLogger.logDebug("UnhandledKeyEvent!");
	}
}
