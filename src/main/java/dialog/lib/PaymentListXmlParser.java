/*
 * Finds a confirmed payment for a known product in a payments list XML response and rebuilds it as
 * a PaymentMessage. The constructor fixes the service, user, product name and sku used for
 * matching and building. parse then descends through payments_list_response, status and payments
 * in nested loops, storing a match in the payment field, which parse returns. Each nested loop
 * runs until the next END_TAG, and elements it does not expect are logged and skipped. Without a
 * match parse returns the field's current value, null on a fresh instance.
 */
package dialog.lib;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import mp.lib.model.PaymentMessage;
import mp.lib.model.MessageBuilder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser for Payment List XML response
 */
public class PaymentListXmlParser  {

    private String serviceId;
    private String userId;
    private String sku;
    private String productName;

    /**
     * Set only by parsePayment and never reset, so a reused instance can return a match from an
     * earlier stream.
     */
    private PaymentMessage payment;

    public PaymentListXmlParser(String serviceId, String userId, String productName, String sku) {
        this.serviceId = serviceId;
        this.userId = userId;
        this.productName = productName;
        this.sku = sku;
    }

    /**
     * SneakyThrows lets the rethrown IOException leave the method without a throws clause.
     */
    @SneakyThrows
    public PaymentMessage parse(InputStream is) {
        XmlPullParser parser;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(is, null);
            parseDocument(parser);
        } catch (NetworkException ne) {
            throw ne;
        } catch (Exception e) {
            NoOpLogger.logError("Exception while parsing PaymentListResponseXML", e);
            if (e instanceof IOException) {
                NoOpLogger.logError("IO exception:", e);
                throw (IOException) e;
            } else {
                throw new NetworkException(false, -5, "reason: " + e.getMessage());
            }
        }


        return payment;
    }

    private void parseDocument(XmlPullParser parser) throws IOException, XmlPullParserException {

        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // At top level only payments_list_response is read; any other start tag goes through
            // unexpectedTag.
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("payments_list_response")) {
                    parsePaymentList(parser);
                } else {
                    unexpectedTag(parser, "readDocument");
                }
            }
            event = parser.next();
        }
        return;
    }

    private void parsePaymentList(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        // Starts with next() to step past the list's start tag, so the loop ends at the first
        // END_TAG it meets, which is the list's own end tag when each child handler has consumed
        // its element.
        int event = parser.next();
        while(event != XmlPullParser.END_DOCUMENT &&
                event != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("status")) {
                    parseStatus(parser);
                } else if (parser.getName().equalsIgnoreCase("payments")) {
                    parsePaymentsSection(parser);
                } else {
                    unexpectedTag(parser, "readPaymentListResponse");
                }
            }

            event = parser.next();
        }
    }

    private void parseStatus(XmlPullParser parser) throws IOException,
            XmlPullParserException {

        // nextText leaves the parser on the status END_TAG, and the caller's following next()
        // moves past it, so that end tag never ends the list loop. A status other than "OK" is
        // only logged.
        String status = parser.nextText();
        if (!status.equals("OK")) {
            NoOpLogger.logDebug("Unexpected payment list response status: " + status);
        }
    }

    private void parsePaymentsSection(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        parsePayment(parser);
    }

    private void parsePayment(XmlPullParser parser) throws IOException, XmlPullParserException {

        int event = parser.next();
        while(event != XmlPullParser.END_DOCUMENT &&
                event != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("payment")) {
                    //read payment
                    String product_name = parser.getAttributeValue(null, "product_name");
                    String status = parser.getAttributeValue(null, "status");

                    // Both checks are case-sensitive, unlike the tag name match; e.g. status
                    // "confirmed" is not accepted.
                    if (productName.equals(product_name) && "CONFIRMED".equals(status)) {
                        String payment_code = parser.getAttributeValue(null, "payment_code");
                        // the part before the first "a" holds the request timestamp
                        payment_code = payment_code.split("a")[0];
                        // A code such as "123a45" gives 123; a non-numeric prefix throws
                        // NumberFormatException and a missing code a NullPointerException, both
                        // wrapped in a NetworkException by parse.
                        Long requestTimeStamp = Long.valueOf(payment_code);
                        MessageBuilder paymentBuilder = new MessageBuilder(serviceId, userId, requestTimeStamp);
                        paymentBuilder.withProduct(productName, 1);
                        paymentBuilder.withUserId(sku);
                        payment = paymentBuilder.build();
                        payment.applyStatus(status);
                        // Advances to the next END_TAG so the matched payment element is finished
                        // before the loop continues.
                        skipElement(parser);
                    }
                } else {
                    unexpectedTag(parser, "readPayment");
                }
            }

            event = parser.next();
        }
    }

    /**
     * Skips current xml element. Used in the case of unexpected xml tag or unused part of xml.
     */
    private static void skipElement(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        // Stops at the first END_TAG, which for an element without child elements is its own end
        // tag.
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT &&
                event != XmlPullParser.END_TAG) {
            event = parser.next();
        }
        return;
    }

    private static void unexpectedTag(XmlPullParser parser, String location) throws IOException, XmlPullParserException {
        // The parser is still on the unexpected start tag here, so the name and position describe
        // that tag.
        DebugLog.logWarning("Unexpected tag " + parser.getName() + " at " + location);
        DebugLog.logWarning(parser.getPositionDescription());
        skipElement(parser);
    }


}
