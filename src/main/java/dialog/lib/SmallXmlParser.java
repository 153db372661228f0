/*
 * Parses a service configuration XML response into the MessageSource built from the app and
 * service IDs. The parse walks a pull parser by recursive descent: each parseX method handles one
 * element and copies its attributes and text into the shared service object or a PaymentInfo.
 * Unknown children go to reportUnexpectedTag, which logs them and skips them. Every child loop
 * stops at the first END_TAG it meets, so each child handler must leave the parser on its own
 * element's END_TAG. Bad status, version or service id, and other parse failures, surface as
 * NetworkException, while IOException passes through unchanged.
 */
package dialog.lib;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import mp.Analytics;
import mp.lib.model.ActionFactory;
import mp.lib.model.ActionModel;
import mp.lib.model.MessageSource;
import mp.lib.model.PaymentInfo;
import mp.lib.model.Widget;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SmallXmlParser
{
	/**
	 * Compared case-insensitively with the response's version attribute. "7.0" passes, but "7" or
	 * a missing attribute does not.
	 */
	private static final String[] SUPPORTED_VERSIONS = {
			"6.0", "7.0", "8.0", "9.0"
	};

	private Context context;
	/**
	 * parse fills this one instance in place and returns it. Nothing here resets it between parse
	 * calls.
	 */
	private MessageSource service;

	public SmallXmlParser(Context context, String appId, String serviceId)
	{
		service = new MessageSource(appId, serviceId);
		this.context = context;
	}

	public MessageSource parse(InputStream stream)
			throws NetworkException, IOException
	{
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			// A null encoding lets the pull parser detect the encoding from the stream.
			parser.setInput(stream, null);
			parseDocument(parser);

			//make sure everything seemed to be ok
			service.validate();

			return service;
		}
		catch (NetworkException e)
		{
			// NetworkException is caught first so that a server-reported error keeps its own code
			// and is not wrapped again.
			throw e;
		}
		catch (Exception e)
		{
			NoOpLogger.logError("Exception while parsing SmallServiceXML", e);
			// An IOException is logged and rethrown as is. Any other failure becomes
			// NetworkException(false, -5) carrying the message, for example a
			// NumberFormatException from a non-numeric status code.
			if (e instanceof IOException)
			{
				IOException ioException = (IOException) e;
				NoOpLogger.logError("IO exception:", ioException);
				throw ioException;
			}

			throw new NetworkException(false, -5, "reason: " + e.getMessage());
		}
	}

	/**
	 * Walks the top level. Any top-level element other than mobile_inapp_response is skipped
	 * whole, and next() then moves past the END_TAG that each handler stopped on.
	 */
	private void parseDocument(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				if (parser.getName().equalsIgnoreCase("mobile_inapp_response"))
				{
					parseResponse(parser);
				}
				else
				{
					reportUnexpectedTag(parser, "readDocument");
				}
			}
			event = parser.next();
		}
	}

	private void parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		// The version is checked before any child is read, so an unsupported response changes
		// nothing in service.
		String version = parser.getAttributeValue(null, "version");

		boolean versionSupported = false;
		for (String supportedVersion : SUPPORTED_VERSIONS)
		{
			if (supportedVersion.equalsIgnoreCase(version))
			{
				versionSupported = true;
				break;
			}
		}

		if (!versionSupported)
		{
			throw new NetworkException(true, -6,
					"small XML has version=" + version + ", supported=" + TextUtils.join(",", SUPPORTED_VERSIONS));
		}

		int event = parser.next();
		// Ends at the END_TAG of mobile_inapp_response, because each child handler consumes its
		// own end tag.
		while (event != XmlPullParser.END_DOCUMENT && event != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				if (parser.getName().equalsIgnoreCase("status"))
				{
					parseStatus(parser);
				}
				else if (parser.getName().equalsIgnoreCase("service"))
				{
					parseService(parser);
				}
				else if (parser.getName().equalsIgnoreCase("widget"))
				{
					parseWidget(parser);
				}
				else
				{
					reportUnexpectedTag(parser, "readMobileInappResponse");
				}
			}
			event = parser.next();
		}
	}

	private void parseWidget(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		boolean enabled = XmlAttributes.getBooleanAttribute(parser, "enabled", true);

		// Widget.debugMode is static, so this value is shared across instances and outlives this
		// parse. It is true when the attribute is absent.
		Widget.debugMode = enabled;
		skipElement(parser);
	}

	private void parseStatus(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		// code="0" passes. code="12" message="x" throws NetworkException(true, 12, "x"). A missing
		// code makes parseInt throw, and parse wraps that as -5.
		Integer statusCode = Integer.parseInt(parser.getAttributeValue(null, "code"));
		if (statusCode != 0)
		{
			throw new NetworkException(true, statusCode, parser.getAttributeValue(null, "message"));
		}
		skipElement(parser);
	}

	private void parseService(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		String responseServiceId = parser.getAttributeValue(null, "id");
		// This step and the translation step run before the id check, so both take effect even
		// when the response is then rejected.
		service.setEnablePendingText(!XmlAttributes.getBooleanAttribute(parser, "pending_text_disabled", false));

		// With the -1 default, an absent or negative attribute leaves the translation version
		// untouched.
		int translationVersion = XmlAttributes.getIntAttribute(parser, "translation", -1);
		if (translationVersion >= 0)
		{
			ResourceLoader.setTranslationVersion(context, translationVersion);
		}

		// A missing id attribute also fails, because equals(null) is false.
		if (!service.getServiceId().equals(responseServiceId))
		{
			throw new NetworkException(true, -3, "Service ID does not match the one received from server. discarding.");
		}

		service.setSandbox(XmlAttributes.getBooleanAttribute(parser, "isSandbox", false));
		Analytics.addParam("sandbox", service.isSandbox());

		int event = parser.next();
		while (event != XmlPullParser.END_DOCUMENT && event != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				if (parser.getName().equalsIgnoreCase("country"))
				{
					String virtualCredits = parser.getAttributeValue(null, "virtual_credit_sales");
					service.setVirtualCreditSales(Boolean.parseBoolean(virtualCredits));
					service.setCreditName(parser.getAttributeValue(null, "virtual_credit_name"));
					service.setVat(parser.getAttributeValue(null, "vat"));
					// The timeout defaults to 60 when the attribute is absent or unparsable by
					// XmlAttributes.
					service.setTimeout(XmlAttributes.getLongAttribute(parser, "timeout", 60L));
					skipElement(parser);
				}
				else if (parser.getName().equalsIgnoreCase("prices"))
				{
					parsePrices(parser);
				}
				else if (parser.getName().equalsIgnoreCase("operator"))
				{
					parseOperator(parser);
				}
				else if (parser.getName().equalsIgnoreCase("support"))
				{
					service.setSupportWebsite(parser.getAttributeValue(null, "website"));
					service.setSupportPhone(parser.getAttributeValue(null, "phone"));
					service.setSupportEmail(parser.getAttributeValue(null, "email"));
					skipElement(parser);
				}
				else if (parser.getName().equalsIgnoreCase("info_text"))
				{
					parseInfoText(parser);
				}
				else if (parser.getName().equalsIgnoreCase("legal_text"))
				{
					parseLegalText(parser);
				}
				else if (parser.getName().equalsIgnoreCase("pending_text"))
				{
					parsePendingText(parser);
				}
				else if (parser.getName().equalsIgnoreCase("footer_text"))
				{
					// nextText leaves the parser on footer_text's END_TAG, which is what the loop
					// needs.
					service.setFooter(parser.nextText());
				}
				else if (parser.getName().equalsIgnoreCase("footer_link"))
				{
					service.setFooterLinkText(parser.getAttributeValue(null, "title"));
					service.setFooterLinkUrl(parser.getAttributeValue(null, "url"));
					skipElement(parser);
				}
				else if (parser.getName().equalsIgnoreCase("direct_carrier_billing"))
				{
					parseDirectCarrierBilling(parser);
				}
				else if (parser.getName().equalsIgnoreCase("cc_billing"))
				{
					parseCreditCardBilling(parser);
				}
				else
				{
					reportUnexpectedTag(parser, "readService");
				}
			}
			event = parser.next();
		}
	}

	private void parseCreditCardBilling(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		int event = parser.next();
		while (event != XmlPullParser.END_DOCUMENT && event != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				if (parser.getName().equalsIgnoreCase("encryption"))
				{
					String enableEncryption = parser.getAttributeValue(null, "enabled");
					// Only the text "true", in any letter case, enables encryption.
					// parseEncryption then reads the key child.
					service.setCcbEncEnabled(enableEncryption != null && Boolean.parseBoolean(enableEncryption));
					parseEncryption(parser);
				}
				else if (parser.getName().equalsIgnoreCase("action"))
				{
					parseCreditCardAction(parser);
				}
				else
				{
					reportUnexpectedTag(parser, "readCreditCardBilling");
				}
			}
			event = parser.next();
		}
	}

	private void parseCreditCardAction(XmlPullParser parser)
	{
		// Unlike the other handlers, this one does not skip the element. The parser position
		// afterwards is left to ActionFactory, and the loop in parseCreditCardBilling ends at the
		// next END_TAG it sees.
		final ActionModel action = ActionFactory.parseActionAtDepth(context, service, parser, 3);
		service.setCcbAction(action);
	}

	private void parseEncryption(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		int event = parser.next();
		while (event != XmlPullParser.END_DOCUMENT && event != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				if (parser.getName().equalsIgnoreCase("key"))
				{
					service.setCcbEncKey(parser.nextText());
				}
				else
				{
					reportUnexpectedTag(parser, "readCreditCardBillingEncryption");
				}
			}
			event = parser.next();
		}
	}

	private void parseDirectCarrierBilling(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		int event = parser.next();
		while (event != XmlPullParser.END_DOCUMENT && event != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				if (parser.getName().equalsIgnoreCase("action"))
				{
					parseDcbAction(parser);
				}
				else
				{
					reportUnexpectedTag(parser, "readDirectCarrierBilling");
				}
			}
			event = parser.next();
		}
	}

	private void parseDcbAction(XmlPullParser parser)
	{
		// A null action is dropped, so only parsed actions reach addDcbAction.
		ActionModel action = ActionFactory.parseAction(context, service, parser);
		if (action != null)
		{
			service.addDcbAction(action);
		}
	}

	private void parseOperator(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		// parse operators
		String billingType = parser.getAttributeValue(null, "billing_type");
		// billing_type "dcb" maps to mode 1 and "web" to mode 3, with case ignored.
		if ("dcb".equalsIgnoreCase(billingType))
		{
		    service.setDcbMode(1);
			Analytics.addParam("billing type", "dcb");
		}
		else if ("web".equalsIgnoreCase(billingType))
		{
		    service.setDcbMode(3);
			Analytics.addParam("billing type", "web");
		}
		else
		{
		    // Every other value, missing included, gives mode 0. Analytics records MO only for
		    // "mo" and MT for everything else.
		    service.setDcbMode(0);
			if ("mo".equalsIgnoreCase(billingType))
			{
				Analytics.addParam("billing type", "MO");
			}
			else
			{
				Analytics.addParam("billing type", "MT");
			}
		}

		service.setSkipPaymentDialog(XmlAttributes.getBooleanAttribute(parser, "skip_payment_dialog", false));
		service.setShowHistory(XmlAttributes.getBooleanAttribute(parser, "show_history", false));
		service.setAlternativeFlow(parser.getAttributeValue(null, "alt_payment_method"));

		// When both confirmation elements appear, the later one's reverse_buttons wins. With
		// neither present, false is passed to setClosed.
		boolean reverseButtons = false;
		int event = parser.next();
		while (event != XmlPullParser.END_DOCUMENT && event != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				if (parser.getName().equalsIgnoreCase("confirmation_html"))
				{
					reverseButtons = XmlAttributes.getBooleanAttribute(parser, "reverse_buttons", false);
					service.setConfirmationHtml(parser.nextText());
				}
				else if (parser.getName().equalsIgnoreCase("confirmation_text"))
				{
					reverseButtons = XmlAttributes.getBooleanAttribute(parser, "reverse_buttons", false);
					service.setConfirmationText(parser.nextText());
				}
				else
				{
					reportUnexpectedTag(parser, "readOperator");
				}
			}
			event = parser.next();
		}

        service.setClosed(reverseButtons);
	}

	private void parsePrices(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		// parse prices
		int event = parser.next();
		while (event != XmlPullParser.END_DOCUMENT && event != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				if (parser.getName().equalsIgnoreCase("price"))
				{
					parsePrice(parser);
				}
				else
				{
					reportUnexpectedTag(parser, "readPrices");
				}
			}
			event = parser.next();
		}
	}

	private void parsePrice(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		// One PaymentInfo is built per price element and added only after all its children are
		// read. It is added even when the element has no children.
		PaymentInfo info = new PaymentInfo();
		info.setPriceAmount(parser.getAttributeValue(null, "amount"));
		info.setPriceCurrency(parser.getAttributeValue(null, "currency"));
		info.setPricecode(parser.getAttributeValue(null, "code"));
		// Boolean.parseBoolean gives false for a missing vat_included.
		info.setEnabled(Boolean.parseBoolean(parser.getAttributeValue(null, "vat_included")));
		info.setAppId(parser.getAttributeValue(null, "display"));

		int event = parser.next();
		while (event != XmlPullParser.END_DOCUMENT && event != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				if (parser.getName().equalsIgnoreCase("message_profile"))
				{
					parseMessageProfile(parser, info);
				}
				else if (parser.getName().equalsIgnoreCase("credits"))
				{
					info.setRawCreditAmount(parser.getAttributeValue(null, "amount"));
					info.setCreditName(parser.getAttributeValue(null, "name"));
					info.setMessage(parser.getAttributeValue(null, "display"));
					info.setOptinMessage(parser.getAttributeValue(null, "description"));
					// multiplier defaults to true when absent.
					info.setMultiplierEnabled(XmlAttributes.getBooleanAttribute(parser, "multiplier", true));
					skipElement(parser);
				}
				else if (parser.getName().equalsIgnoreCase("opt_in_profile"))
				{
					info.setOptinShortcode(parser.getAttributeValue(null, "shortcode"));
					info.setOptinKeyword(parser.getAttributeValue(null, "keyword"));
					info.setOptinMtpattern(parser.getAttributeValue(null, "mt_pattern"));
					info.setOptinMopattern(parser.getAttributeValue(null, "mo_pattern"));
					String moOptin = parser.getAttributeValue(null, "optional");
					info.setMoOptin(Boolean.parseBoolean(moOptin));
					skipElement(parser);
				}
				else if (parser.getName().equalsIgnoreCase("product"))
				{
					info.setProduct(parser.getAttributeValue(null, "name"));
					skipElement(parser);
				}
				else
				{
					reportUnexpectedTag(parser, "readPrice");
				}
			}
			event = parser.next();
		}
		service.addPrice(info);
	}

	/**
	 * The shortcode and keyword come from this element, and the patterns come from its
	 * confirmation_profile child.
	 */
	private void parseMessageProfile(XmlPullParser parser, PaymentInfo info) throws IOException, XmlPullParserException
	{
		info.setShortcode(parser.getAttributeValue(null, "shortcode"));
		info.setKeyword(parser.getAttributeValue(null, "keyword"));

		int event = parser.next();
		while (event != XmlPullParser.END_DOCUMENT && event != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				if (parser.getName().equalsIgnoreCase("confirmation_profile"))
				{
					info.setFailedPattern(parser.getAttributeValue(null, "failed_pattern"));
					info.setConfirmPattern(parser.getAttributeValue(null, "confirmation_pattern"));
					skipElement(parser);
				}
				else
				{
					reportUnexpectedTag(parser, "readMessageProfile");
				}
			}
			event = parser.next();
		}
	}

	private void parseInfoText(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		// The local and english children are read as text here, in the same way as in the legal
		// and pending text handlers.
		int event = parser.next();
		while (event != XmlPullParser.END_DOCUMENT && event != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				if (parser.getName().equalsIgnoreCase("local"))
				{
					service.setLocalInfo(parser.nextText());
				}
				else if (parser.getName().equalsIgnoreCase("english"))
				{
					service.setEnglishInfo(parser.nextText());
				}
				else
				{
					reportUnexpectedTag(parser, "readInfoText");
				}
			}
			event = parser.next();
		}
	}

	private void parseLegalText(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		int event = parser.next();
		while (event != XmlPullParser.END_DOCUMENT && event != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				if (parser.getName().equalsIgnoreCase("local"))
				{
					service.setLocalLegal(parser.nextText());
				}
				else if (parser.getName().equalsIgnoreCase("english"))
				{
					service.setEnglishLegal(parser.nextText());
				}
				else
				{
					reportUnexpectedTag(parser, "readLegalText");
				}
			}
			event = parser.next();
		}
	}

	private void parsePendingText(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		int event = parser.next();
		while (event != XmlPullParser.END_DOCUMENT && event != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() == XmlPullParser.START_TAG)
			{
				if (parser.getName().equalsIgnoreCase("local"))
				{
					service.setLocalPending(parser.nextText());
				}
				else if (parser.getName().equalsIgnoreCase("english"))
				{
					service.setEnglishPending(parser.nextText());
				}
				else
				{
					reportUnexpectedTag(parser, "readPendingText");
				}
			}
			event = parser.next();
		}
	}

	/**
	 * Call on a START_TAG. It stops at the element's own END_TAG, past any child elements, or at
	 * END_DOCUMENT on truncated input.
	 */
	private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		// Counts nesting from the start tag. For <a><b/></a>, starting at a: START b raises depth
		// to 2, END b lowers it to 1 and the loop continues, and END a lowers it to 0 and the loop
		// stops on a's END_TAG.
		int depth = 1;
		int event = parser.next();
		// Because of short-circuiting, --depth runs only on END_TAG events. A START_TAG or text
		// event never lowers the depth.
		while (event != XmlPullParser.END_DOCUMENT && (event != XmlPullParser.END_TAG || --depth > 0))
		{
			if (event == XmlPullParser.START_TAG)
				depth++;
			event = parser.next();
		}
	}

	/**
	 * Logs the tag and its position, then skips the whole element with its children, so unknown
	 * content is ignored and never ends the caller's loop early.
	 */
	private static void reportUnexpectedTag(XmlPullParser parser, String method) throws IOException, XmlPullParserException
	{
		DebugLog.logWarning("Unexpected tag " + parser.getName() + " at " + method);
		DebugLog.logWarning(parser.getPositionDescription());
		skipElement(parser);
	}
}
