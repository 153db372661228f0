/*
 * Keeps the Context it is given and, on each construction, replaces the cache that all instances
 * share.
 */
package com.tapjoy.sdk.android.publisher;

import android.content.Context;

public final class AdLoader {
	private Context context;
	/**
	 * Static, so every AdLoader shares one cache, and each new instance replaces it.
	 */
	private static AdCache cache = null;
	
	public AdLoader(Context context) {
		this.context = context;
		cache = new AdCache();
	}
}
