/*
 * Responds to cancellation of the payment dialog by switching from the web page to polling for the
 * billing result. The first cancel blanks the WebView, shows dialog 0 and starts a
 * BillingStatusPoller kept in the shared WidgetState. Later cancels do nothing because
 * state.poller is already set.
 */
package mp.lib.model;

import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import mp.MpActivity;
import dialog.lib.BillingStatusPoller;
import dialog.lib.DatabaseHelper;
import dialog.lib.DebugLog;

final class DialogCancelListener
		implements DialogInterface.OnCancelListener
{

	final MpActivity activity;
	final PaymentMessage payment;
	final WidgetState state;

	DialogCancelListener(WidgetState widgetstate, MpActivity activity, PaymentMessage payment)
	{
		state = widgetstate;
		this.activity = activity;
		this.payment = payment;
	}

	public final void onCancel(DialogInterface dialog)
	{
		if (state.poller == null)
		{
			try
			{
				// Id 1 is the id Widget.createDialog gives its WebView. Clearing both clients
				// before loading about:blank keeps the unload from reaching the page handlers.
				WebView webview = ((Dialog) dialog).findViewById(1);
				webview.setWebChromeClient(null);
				webview.setWebViewClient(null);
				webview.loadUrl("about:blank");
			}
			catch (Exception exception)
			{
				DebugLog.logError("Widget.onCancel", exception);
			}
			// Dialog 0 is the same id that WidgetWebViewClient removes when a page finishes.
			activity.showDialog(0);
			state.dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
			state.poller = new BillingStatusPoller(activity, state.dbHelper.getDatabase());
			state.poller.poll(payment, new PollResultCallback(this), false, 1, true);
		}
	}
}
