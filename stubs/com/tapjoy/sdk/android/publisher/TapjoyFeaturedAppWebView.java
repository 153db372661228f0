package com.tapjoy.sdk.android.publisher;

/*
 * Stand-in for the Tapjoy SDK's featured-app screen: only the web view that
 * OrientationRefreshTask tells of an orientation change.
 */

import android.webkit.WebView;

final class TapjoyFeaturedAppWebView {
    WebView webView;
}
