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
   * The terms link shows the accept dialog and the WebView stays on its page; every other URL
   * loads.
   */
  @Override
  public boolean shouldOverrideUrlLoading (WebView view, String url) {
    NoOpLogger.logDebug("Url: " + url);
    if (url.equalsIgnoreCase("fortumo:dialog/terms")) {
      Dialog dialog = activity.createAcceptDialog(-1);
      dialog.setOnKeyListener(MpActivity.keyListener);
      dialog.show();
      return true;
    }
    return false;

  }
}
