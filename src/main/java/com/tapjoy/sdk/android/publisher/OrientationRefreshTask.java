package com.tapjoy.sdk.android.publisher;

import android.os.AsyncTask;

final class OrientationRefreshTask extends AsyncTask<Void, Void, Boolean> {
final TapjoyFeaturedAppWebView webView;

@Override 
protected Boolean doInBackground(Void... params){
return pause();
}
    
@Override
protected void onPostExecute(Boolean success) {
	if (webView.webView != null) {
	  webView.webView.loadUrl("javascript:window.onorientationchange();");
	}
}
private static Boolean pause() {
	try {
		Thread.sleep(200);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	return true;
}

private OrientationRefreshTask(TapjoyFeaturedAppWebView webView2) {
	webView = webView2;
}

OrientationRefreshTask(TapjoyFeaturedAppWebView webView2, byte unused) {
	this(webView2);
}
}
