package mp.lib.model;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import dialog.lib.NoOpLogger;
import dialog.lib.ResourceLoader;

final class DialogChromeClient extends WebChromeClient
{
	public final boolean onJsAlert(WebView webview, String s, String s1, JsResult jsresult)
	{
		NoOpLogger.logDebug((new StringBuilder()).append("JsAlert: ").append(s1).toString());
		AlertDialog.Builder builder = new AlertDialog.Builder(webview.getContext());
		builder.setMessage(s1);
		builder.setPositiveButton(ResourceLoader.getString(webview.getContext(), "ok"), new AlertOkListener(this, jsresult));
		builder.setCancelable(true);
		builder.setOnCancelListener(new AlertCancelListener(this, jsresult));
		builder.create().show();
		return true;
	}

	public final boolean onJsConfirm(WebView webview, String s, String s1, JsResult jsresult)
	{
		NoOpLogger.logDebug((new StringBuilder()).append("JsConfirm: ").append(s1).toString());
		AlertDialog.Builder builder = new AlertDialog.Builder(webview.getContext());
		builder.setMessage(s1);
		builder.setPositiveButton(ResourceLoader.getString(webview.getContext(), "yes"), new ConfirmYesListener(this, jsresult));
		builder.setNegativeButton(ResourceLoader.getString(webview.getContext(), "no"), new ConfirmNoListener(this, jsresult));
		builder.setCancelable(true);
		builder.setOnCancelListener(new ConfirmCancelListener(this, jsresult));
		builder.create().show();
		return true;
	}
}
