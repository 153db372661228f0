package com.evrotia.goscreenlock.theme.living.getjar;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;

/** The device's country and the theme's price for it. */
final class PriceLookup {
	/**
	 * The device's country as an upper-case ISO code: the SIM's country, or else the locale's.
	 * It keys the price list and the payment types, and is sent to the price server.
	 */
	static String getCountry(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// With no telephony service the SIM is not asked, and the locale is used instead.
		String country = tm != null ? tm.getSimCountryIso() : null;
		// An empty SIM country, as with no SIM, also falls back to the locale.
		if (country == null || country.length() == 0) {
			country = context.getResources().getConfiguration().locale.getCountry();
		}
		// Upper-casing makes a SIM "us" and a locale "US" map to the same key.
		return country.toUpperCase();
	}

	/** The price in gold for each country of res/xml/countries, "others" for the rest. */
	static HashMap<String, Integer> loadPrices(Context context, boolean devMode) {
		HashMap<String, Integer> prices = new HashMap<String, Integer>();
		// The map is empty until parseCountries fills it from the XML.
		ThemeInfoParser.parseCountries(context.getResources().getXml(R.xml.countries), prices);
		return prices;
	}
}
