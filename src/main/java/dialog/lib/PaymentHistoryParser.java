/*
 * Reads an XML payment history and turns each payment element into a PaymentMessage built from
 * that element's attributes. A payment element can sit anywhere in the document, and its tag name
 * is matched case-insensitively. parse creates the pull parser and maps failures, and
 * parseDocument walks the events once to the end of the document. Messages are collected in
 * document order, and the list is empty when no payment element appears.
 */
package dialog.lib;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mp.lib.model.PaymentMessage;
import mp.lib.model.MessageBuilder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parse xml and create a new list with Payment objects
 */
public class PaymentHistoryParser {
	/**
	 * Parse input
	 * 
	 * @return Payment List
	 */
	public List parse(InputStream is) throws IOException {
		XmlPullParser parser;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(is, null);
			return parseDocument(parser);

		} catch (Exception e) {

			// I/O failures pass through unchanged so callers can tell them apart from malformed
			// content.
			if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				// Any other failure, such as an XmlPullParserException from bad markup, is wrapped
				// in a NetworkException carrying the original message.
				throw new NetworkException(false, -5,
						"reason: " + e.getMessage());
			}

		}

	}

	private  List parseDocument(XmlPullParser parser)
			throws IOException, XmlPullParserException {

		DebugLog.logDebug("readDocument");

		List paymentList = new ArrayList();
		// One formatter serves every payment in this call; it is local, so separate parse calls do
		// not share it.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm", Locale.US);

		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& parser.getName().equalsIgnoreCase("payment")) {

				String cost = parser.getAttributeValue(null, "cost");
				String currency = parser.getAttributeValue(null, "currency");
				String creditName = parser.getAttributeValue(null, "credit_name");
				String creditAmount = parser.getAttributeValue(null, "credit_amount");
				String serviceId = parser.getAttributeValue(null, "service_id");
				String paymentStatus = parser.getAttributeValue(null, "status");
				// The status is compared case-insensitively: "confirmed" gives 2, while a missing
				// or other value, e.g. "PENDING", stays 1.
				int billingStatus = 1;
				if ("CONFIRMED".equalsIgnoreCase(paymentStatus)) {
					billingStatus = 2;
				}

				String paymentCode = parser.getAttributeValue(null, "payment_code");
				String userId = parser.getAttributeValue(null, "user_id");
				String paymentSku = parser.getAttributeValue(null, "sku");
				String productName = parser.getAttributeValue(null, "product_name");
				String paymentTimeStamp = parser.getAttributeValue(null, "timestamp");
				Date timeStamp = new Date(); // fallback when the timestamp can't be parsed
				try {

					// Only the leading yyyy-MM-dd HH:mm part is read, so trailing seconds are
					// ignored. A missing timestamp keeps the fallback.
					if (paymentTimeStamp != null)
						timeStamp = dateFormat.parse(paymentTimeStamp);

				} catch (ParseException pex) {
					NoOpLogger.logError("Can't parse date: " + paymentTimeStamp);
				}

				// The parsed or fallback time is passed on as epoch milliseconds.
				MessageBuilder msgBuilder = new MessageBuilder(serviceId,"unknown", timeStamp.getTime());

                msgBuilder.withCreditAndPrice(cost, currency, creditAmount, creditName, paymentSku);
	            msgBuilder.withProduct(productName, 0);
	            msgBuilder.withUserId(userId);
	            PaymentMessage msg = msgBuilder.build();

				msg.setRequestId(paymentCode);
				msg.setBillingStatus(billingStatus);

				paymentList.add(msg);
			}

			// Attributes are read before this advance, while the parser still sits on the payment
			// start tag.
			event = parser.next();
		}

		return paymentList;
	}

}
