/*
 * Publishes three ad sizes as width-by-height strings in public static fields that are not final.
 */
package com.tapjoy.sdk.android.publisher;

public final class AdSizes {
	public static String bannerSize = "320x50";
	public static String largeBannerSize = "640x100";
	public static String leaderboardSize = "768x90";
}
