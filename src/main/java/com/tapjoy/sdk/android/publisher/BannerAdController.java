/*
 * Sets up a banner ad controller: it records the banner size, keeps the Context and, on each
 * construction, replaces the cache shared by all instances.
 */
package com.tapjoy.sdk.android.publisher;

import android.content.Context;

public final class BannerAdController {
	final String adType = "Banner Ad";
	
	private Context context;
	private static AdCache cache = null;
	/**
	 * Static and copied from AdSizes.bannerSize only when an instance is constructed, so a later
	 * change to that field is seen only by the next construction.
	 */
	private static String adSize;
	// Base64 decode table indexed by character code; accepts "+" and "-" as 62, "/" and "_" as 63
	private static final byte[] base64DecodeTable = {
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 62, -1, 62, -1, 63,
		52, 53, 54, 55, 56, 57, 58, 59, 60, 61, -1, -1, -1, -1, -1, -1,
		-1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
		15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, -1, -1, -1, -1, 63,
		-1, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40,
		41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51
	};
	
	/**
	 * Overwrites the shared static adSize and cache, so the newest instance decides what all
	 * instances see.
	 */
	public BannerAdController(Context context) {
		adSize = AdSizes.bannerSize;
		this.context = context;
		cache = new AdCache();
	}
}
