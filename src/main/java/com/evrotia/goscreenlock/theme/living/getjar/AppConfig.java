package com.evrotia.goscreenlock.theme.living.getjar;

/** Settings read by ConfigXmlLoader from res/xml config, properties and countries_paytype. */
public final class AppConfig {
	/**
	 * Ids and tokens for each reward network, with the prices in 16-18. All fields are static and
	 * keep Java defaults (null, 0, false) until ConfigXmlLoader sets them.
	 */
	public static String getJarAppId;
	public static String getJarToken;
	public static String sponsorPayAppId;
	public static String sponsorPayToken;
	public static String tapjoyAppId;
	public static String tapjoyToken;
	/** The in-app billing public key. */
	public static String securityKey;
	/** The payment types offered in the device's country, joined by '#'. */
	public static String payTypes;
	public static int getJarPrice;
	public static int sponsorPayPrice;
	public static int tapjoyPrice;
	/**
	 * Unlike the other prices, this one is a float.
	 */
	public static float fortumoPrice;
	/** The phone-bill payment library's service id and in-app secret. */
	public static String fortumoServiceId;
	public static String fortumoSecret;
	public static boolean isDiscount;
	/** The debug setting: logs on, and logcat dumped to the SD card. */
	public static boolean logEnabled;
}
