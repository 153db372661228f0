/*
 * Reads three bundled XML resources into the static fields of AppConfig. From config it takes
 * payment provider ids, tokens, prices, a key and a discount flag; from properties the logging
 * switch; from countries_paytype the pay types for the device's country. Each loader walks the
 * pull parser event by event, matches element names and reads the element's text. Parse errors are
 * printed and leave the fields filled so far in place, and callers read AppConfig afterwards since
 * nothing is returned.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 从config.xml中读取配置信息
 */
public final class ConfigXmlLoader {
	/**
	 * config.xml的读取
	 */
	@SuppressWarnings("boxing")
	public static void loadConfig(final Context context) {
		XmlPullParser parser = context.getResources().getXml(R.xml.config);
		if (parser == null) {
			Log.i("TEST", "config.xml文件获取失败！！！");
			return;
		}

		try {
			int eventType = XmlPullParser.START_DOCUMENT;
			// The loop starts from START_DOCUMENT and advances with next(). getName() is null for
			// text and document events, so only tags are matched, and an element name repeated
			// later overwrites the earlier value.
			while(eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();

				if (name != null) {
					if (name.equals("appid_sponsorpay")) {
						// nextText() moves the parser to the element's end tag, so the following
						// next() continues after this element.
						AppConfig.sponsorPayAppId = parser.nextText();
					} else if (name.equals("token_sponsorpay")) {
						AppConfig.sponsorPayToken = parser.nextText();
					} else if (name.equals("appid_tapjoy")) {
						AppConfig.tapjoyAppId = parser.nextText();
					} else if (name.equals("token_tapjoy")) {
						AppConfig.tapjoyToken = parser.nextText();
					} else if (name.equals("appid_getjar")) {
						AppConfig.getJarAppId = parser.nextText();
					} else if (name.equals("token_getjar")) {
						AppConfig.getJarToken = parser.nextText();
					} else if (name.equals("service_fortumo")) {
						AppConfig.fortumoServiceId = parser.nextText();
					} else if (name.equals("secret_fortumo")) {
						AppConfig.fortumoSecret = parser.nextText();
					} else if (name.equals("price_getjar")) {
						// Prices go through storePrice so a malformed number is caught there and
						// the field keeps its previous value.
						storePrice("price_getjar", parser.nextText());
					} else if (name.equals("price_sponsorpay")) {
						storePrice("price_sponsorpay", parser.nextText());
					} else if (name.equals("price_tapjoy")) {
						storePrice("price_tapjoy", parser.nextText());
					} else if (name.equals("price_fortumo")) {
						storePrice("price_fortumo", parser.nextText());
					} else if (name.equals("security_key")) {
						// Only the key is trimmed; the other text values are stored exactly as
						// written, including surrounding whitespace.
						AppConfig.securityKey = parser.nextText().trim();
					} else if (name.equals("discount")) {
						String discount = parser.nextText();
						// Only the exact text true enables the discount; True, TRUE or padded text
						// leave it false.
						AppConfig.isDiscount = "true".equals(discount);
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException exc) {
			exc.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存config.xml中读取的价格
	 */
	private static void storePrice(final String priceId, final String price) {
		try {
			if (priceId.equals("price_fortumo")) {
				// The Fortumo price is a float, e.g. 0.99, while the other three prices must parse
				// as whole numbers. For example, "10.5" for price_getjar throws and is ignored.
				AppConfig.fortumoPrice = Float.parseFloat(price);
			} else {
				int intPrice = Integer.parseInt(price);

				if (priceId.equals("price_getjar")) {
					AppConfig.getJarPrice = intPrice;
				} else if (priceId.equals("price_sponsorpay")) {
					AppConfig.sponsorPayPrice = intPrice;
				} else if (priceId.equals("price_tapjoy")) {
					AppConfig.tapjoyPrice = intPrice;
				}
			}
		} catch (Exception exc) {
			// Catching Exception here also covers a null text value, so a bad price never stops
			// the surrounding parse.
			exc.printStackTrace();
		}
	}

	/**
	 * properties.xml的读取
	 */
	public static void loadProperties(final Context context) {
		XmlPullParser parser = context.getResources().getXml(R.xml.properties);
		if (parser == null) {
			Log.i("TEST", "properties.xml文件获取失败！！！");
			return;
		}
		try {
			int eventType = XmlPullParser.START_DOCUMENT;
			while(eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (name != null) {
					if (name.equals("log")) {
						String enableLogcat = parser.nextText();
						// As with discount, logging is on only for the exact text true.
						AppConfig.logEnabled = "true".equals(enableLogcat);
					}
				}
				eventType = parser.next();
			}			
		} catch (XmlPullParserException exc) {
			exc.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * countries_paytype.xml的读取
	 */
	public static void loadCountryPayType(final Context context) {
		try {
			XmlPullParser parser = context.getResources().getXml(R.xml.countries_paytype);
			if (parser == null) {
				return;
			}

			// Unlike the other two loaders, this one starts from the parser's actual current event
			// type.
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				String countryName = parser.getName();

				if (countryName != null) {
					if (countryName.equals("country")) {
						String language = parser.getAttributeValue(null, "language");
						if (language != null) {
							// The first country element whose language equals the current country
							// or is others wins, and the loop stops. An others entry placed before
							// the matching country therefore shadows it, and if none match,
							// AppConfig.payTypes keeps its earlier value.
							if (language.equals(PriceLookup.getCountry(context))) {
								AppConfig.payTypes = parser.getAttributeValue(null, "paytype");
								break;
							} else if (language.equals("others")) {
								AppConfig.payTypes = parser.getAttributeValue(null, "paytype");
								break;
							}
						}
					}
				}
				eventType = parser.next();
			}

			Log.i("TEST", "PayId.sPayTypes " + AppConfig.payTypes);
		} catch (XmlPullParserException exc) {
			exc.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
