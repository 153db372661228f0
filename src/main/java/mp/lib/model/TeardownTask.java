package mp.lib.model;

/** Detaches the widget's web view from the bridge and its clients, and blanks it. */
final class TeardownTask implements Runnable {
	final FortumoAndroid bridge;

	TeardownTask(FortumoAndroid bridge) {
		this.bridge = bridge;
	}

	@Override
	public void run() {
		// Removal takes effect on the next page load, so it must come before loading about:blank.
		bridge.webView.removeJavascriptInterface("FortumoAndroid");
		bridge.webView.setWebChromeClient(null);
		bridge.webView.setWebViewClient(null);
		bridge.webView.loadUrl("about:blank");
	}
}
