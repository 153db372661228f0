/*
 * Waits 200 ms on a background thread, then asks the web view of the given
 * TapjoyFeaturedAppWebView to run window.onorientationchange() in its page. The call happens in
 * onPostExecute, on the main thread, and is skipped when that web view is null.
 */
package com.tapjoy.sdk.android.publisher;

import android.os.AsyncTask;

final class OrientationRefreshTask extends AsyncTask<Void, Void, Boolean> {
final TapjoyFeaturedAppWebView featuredApp;

@Override 
protected Boolean doInBackground(Void... params){
return pause();
}
    
@Override
protected void onPostExecute(Boolean success) {
	if (featuredApp.webView != null) {
	  featuredApp.webView.loadUrl("javascript:window.onorientationchange();");
	}
}
private static Boolean pause() {
	try {
		// An interruption only prints the stack trace; the task still returns true and the script
		// still runs.
		Thread.sleep(200);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	return true;
}

private OrientationRefreshTask(TapjoyFeaturedAppWebView featuredApp) {
	this.featuredApp = featuredApp;
}

/**
 * Delegates to the private constructor; the byte argument is ignored.
 */
OrientationRefreshTask(TapjoyFeaturedAppWebView featuredApp, byte unused) {
	this(featuredApp);
}
}
