/*
 * Reads country entries from an XML pull parser into a map from the language attribute to an
 * integer price. It starts at the parser's current position and stops at the closing countries
 * tag, and the boolean result reports whether that tag was reached without error.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import android.util.Log;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public final class ThemeInfoParser {

	/**
	 * Returns false for a null parser, for a document that ends before the closing countries tag,
	 * or for any exception, such as a missing or non-numeric price. Entries read before a failure
	 * stay in the map, and a repeated language overwrites the earlier price.
	 */
	public static boolean parseCountries(XmlPullParser xmlPullParser,
			HashMap<String, Integer> codes) {
		boolean result = true;
		if (xmlPullParser == null) {
			Log.i("praseXml", "ThemeInfoPraser.praseXml xmlPullParser == null || bean == null");
			result = false;
		} else {
			int event = 0;
			try {
				while ((event = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
					String startTag = xmlPullParser.getName();
					int eventType = xmlPullParser.getEventType();
					if (startTag != null) {
						if (startTag.equals("country")
								&& eventType == XmlPullParser.START_TAG) {
							String language = xmlPullParser.getAttributeValue(
									null, "language");
							String price = xmlPullParser.getAttributeValue(
									null, "price");
							codes.put(language, Integer.parseInt(price));
						} else if (startTag.equals("countries")
								&& eventType == XmlPullParser.END_TAG) {
							break;
						}
					}
				}
				// Only a closed "countries" element counts as success
				if (event == XmlPullParser.END_DOCUMENT) {
					result = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}
}
