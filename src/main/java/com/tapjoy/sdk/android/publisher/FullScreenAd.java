/*
 * Keeps a Context and a retry limit of 5 and, on each construction, replaces the cache that all
 * instances share.
 */
package com.tapjoy.sdk.android.publisher;

import android.content.Context;

public final class FullScreenAd {
	final String adType = "Full Screen Ad";
	
	private Context context;
	private AdStub state = null;
	private static AdCache cache = null;
	private int maxRetries = 5;
	
	public FullScreenAd(Context context) {
		this.context = context;
		cache = new AdCache();
	}
	


}
