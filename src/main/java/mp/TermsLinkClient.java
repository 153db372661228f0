package mp;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dialog.lib.NoOpLogger;

class TermsLinkClient extends WebViewClient {

  final MpActivity activity;

  TermsLinkClient(MpActivity activity) {
    this.activity = activity;
  }

  /**
   * Returning false lets the WebView load every URL, including the terms one, after the accept
   * dialog is shown.
   */
  @Override
  public boolean shouldOverrideUrlLoading (WebView view, String url) {
    NoOpLogger.logDebug("Url: " + url);
    if (url.equalsIgnoreCase("fortumo:dialog/terms")) {
      Dialog dialog = activity.createAcceptDialog(-1);
      dialog.setOnKeyListener(MpActivity.keyListener);
      dialog.show();
    }
    return false;

  }
}
