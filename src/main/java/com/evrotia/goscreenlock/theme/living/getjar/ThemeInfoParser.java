package com.evrotia.goscreenlock.theme.living.getjar;

import android.util.Log;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public final class ThemeInfoParser {

	public static boolean parseCountries(XmlPullParser xmlPullParser,
			HashMap<String, Integer> codes) {
		boolean result = true;
		if (xmlPullParser == null) {
			Log.i("praseXml", "ThemeInfoPraser.praseXml xmlPullParser == null || bean == null");
			result = false;
		} else {
			int count = 0;
			try {
				while ((count = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
					String startTag = xmlPullParser.getName();
					int enventType = xmlPullParser.getEventType();
					if (startTag != null) {
						if (startTag.equals("country")
								&& enventType == XmlPullParser.START_TAG) {
							String language = xmlPullParser.getAttributeValue(
									null, "language");
							String price = xmlPullParser.getAttributeValue(
									null, "price");
							codes.put(language, Integer.parseInt(price));
						} else if (startTag.equals("countries")
								&& enventType == XmlPullParser.END_TAG) {
							break;
						}
					}
				}
				// Only a closed "countries" element counts as success
				if (count == XmlPullParser.END_DOCUMENT) {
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
