/*
 * Walks a pull-parsed services XML and fills the MessageSource created in the constructor with the
 * settings of the first country whose MCC list holds the SIM's MCC. Each private method handles
 * one element: the response leads to status and service, then countries, country, prices, price,
 * message profile, operators, operator and MNC codes, and each element handler returns with the
 * parser on its element's END_TAG. The methods share the countryFound, networkFound and disabled
 * flags, which decide when the walk stops and which prices and operator values are kept. After the
 * walk, parse turns a disabled country, an unmatched MCC or an unmatched MNC into coded
 * NetworkExceptions.
 */
package dialog.lib;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import mp.lib.model.MessageSource;
import mp.lib.model.PaymentInfo;

public class ServiceInfoParser {

    private XmlPullParser parser;
    /**
     * The single object filled during the walk and returned by parse; values from countries that
     * did not match can remain in it unless a later country overwrites them.
     */
    private MessageSource serviceInfo;
    private CarrierInfo simInfo;
    /**
     * Compared case-insensitively with the response's version attribute.
     */
    private static final String[] supportedVersions = new String[] {"7.0", "8.0"};
    /**
     * Set only by parseMccCodes and never set back to false in this class, so it stays true if
     * parse is called again on the same instance. Once it is true, each enclosing loop returns at
     * once.
     */
    private boolean countryFound = false;
    /**
     * Cleared at the start of each country, then set by an all_operators message profile or a
     * matching MNC. Once set, it stays set for the rest of that country.
     */
    private boolean networkFound = false;
    private Context context;
    /**
     * Holds the disabled attribute of the country being read. parseCountries clears it after each
     * country that does not match, so after the walk it reflects only the matched country.
     */
    private boolean disabled;
    private String disabledReason;

    public ServiceInfoParser(Context context, String serviceId, String serviceSecret, CarrierInfo simInfo) {
        this.serviceInfo = new MessageSource(serviceId, serviceSecret);
        this.context = context;
        this.simInfo = simInfo;
    }

    /**
     * The checks after the walk run in a fixed order: disabled (-9, with the disabled_reason text)
     * first, then missing country (5), then missing network (7). A disabled matching country
     * therefore raises -9 even when no network matched. Exceptions that are neither IOException
     * nor XmlPullParserException are passed to DebugLog.logUnhandled, and parse then returns null.
     */
    public MessageSource parse(InputStream inputStream) throws IOException {
        MessageSource result = null;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, null);
            parseRoot();

            if (disabled) {
                throw new NetworkException(true, -9,
                    disabledReason, false);
            }

            if (!countryFound) {
                throw new NetworkException(true, 5,
                    "No country with mcc=" + simInfo.getMcc() + " found");
            }

            if (!networkFound) {
                throw new NetworkException(true, 7,
                    "No network with mnc=" + simInfo.getMnc() + " found");
            }

            // Validation runs only after all three checks pass, and result is set only after it
            // returns.
            serviceInfo.validate();
            result = serviceInfo;
        } catch (IOException ioe) {
            if (!disabled) {
                NoOpLogger.logError("Offline XML getServiceInfoFromBigXml fail", ioe);
            }
            throw ioe;
        } catch (XmlPullParserException xppe) {
            NoOpLogger.logError("Offline XML getServiceInfoFromBigXml fail", xppe);
            throw new NetworkException(true, -5, "xppe: " + xppe.getMessage());
        } catch (Exception e) {
            DebugLog.logUnhandled(e);
        }

        return result;
    }

    /**
     * Scans every event until END_DOCUMENT rather than stopping at an END_TAG, so a
     * services_api_response element is found at any depth. A response that yields no matching
     * country lets the scan go on to a later one. The disabled state is reset on each call, but
     * countryFound and networkFound are not.
     */
    private void parseRoot() throws IOException, XmlPullParserException {
        disabled = false;
        disabledReason = null;
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if ((parser.getEventType() == XmlPullParser.START_TAG)
                    && (parser.getName().equalsIgnoreCase("services_api_response"))) {
                parseServicesResponse();
                if (countryFound) {
                    return;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * The version attribute must equal 7.0 or 8.0, ignoring case. A missing attribute matches
     * neither and gives -6, with the supported list in the message.
     */
    private void parseServicesResponse() throws IOException, XmlPullParserException {
        boolean versionOk = false;

        String version = parser.getAttributeValue(null, "version");

        for (String v : supportedVersions) {
            if (v.equalsIgnoreCase(version)) {
                versionOk = true;
                break;
            }
        }

        if (!versionOk) {
            throw new NetworkException(true, -6,
                    "big XML has version=" + version +
                    ", supported=" + Arrays.toString(supportedVersions));
        }

        int eventType = parser.getEventType();

        // Like each element loop below, this one stops at the first END_TAG it reaches. Each child
        // it meets must therefore go to a method that leaves the parser on that child's own
        // END_TAG; an unhandled child ends the loop early at that child's first END_TAG.
        while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG)) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("status")) {
                    parseStatus();
                } else if (parser.getName().equalsIgnoreCase("service")) {
                    parseService();
                    if (countryFound) {
                        return;
                    }
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * A code that is missing or not an integer becomes -5. Any non-zero code is thrown as it
     * stands, with the status attribute as its message: code="3" gives a NetworkException with
     * code 3. Only code 0 lets the walk go on.
     */
    private void parseStatus() throws IOException, XmlPullParserException {
        String status = parser.getAttributeValue(null, "status");
        String code = parser.getAttributeValue(null, "code");

        int i;

        try {
            i = Integer.parseInt(code);
        } catch (Exception e) {
            throw new NetworkException(true, -5,
                    "couldn't getServiceInfoFromBigXml XML");
        }

        if (i != 0) {
            throw new NetworkException(true, i, status);
        }

        int eventType = parser.getEventType();

        // Steps to the first END_TAG, which closes the status element only when it has no child
        // elements.
        while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG)) {
            eventType = parser.next();
        }
    }

    /**
     * The pending-text flag is the inverse of pending_text_disabled, so it is enabled by default,
     * and it is stored before the id check. An id that differs from the constructor's service id,
     * or is missing, gives -3.
     */
    private void parseService() throws IOException, XmlPullParserException {
        String id = parser.getAttributeValue(null, "id");
        serviceInfo.setEnablePendingText(
            !XmlAttributes.getBooleanAttribute(parser, "pending_text_disabled", false)
        );

        if (!serviceInfo.getServiceId().equals(id)) {
            throw new NetworkException(true, -3,
                    "Service ID does not match the one received from server. discarding.");
        }

        int eventType = parser.getEventType();

        while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG)) {
            if ((parser.getEventType() == XmlPullParser.START_TAG)
                    && (parser.getName().equalsIgnoreCase("countries"))) {
                parseCountries();
                if (countryFound) {
                    return;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Stops at the first country whose MCC matches. Only a country that did not match reaches the
     * resets after parseCountry.
     */
    private void parseCountries() throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();

        while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG)) {
            if ((parser.getEventType() == XmlPullParser.START_TAG)
                    && (parser.getName().equalsIgnoreCase("country"))) {
                parseCountry();
                if (countryFound) {
                    return;
                }
                // Drops this country's prices and disabled state so they cannot carry over into a
                // country that matches later. VAT, timeout and credit-sales values are overwritten
                // by the next country, while info, legal and pending texts are replaced only if
                // that country has them.
                serviceInfo.clearPrices();
                this.disabled = false;
                this.disabledReason = null;
            }
            eventType = parser.next();
        }
    }

    /**
     * Attributes are applied before the children are read because the MCC match is known only once
     * mcc_codes has been parsed. Since mcc_codes may come after prices, prices are gathered for
     * every country and removed later if the country does not match. 60L is the default passed to
     * getLongAttribute for timeout.
     */
    private void parseCountry() throws IOException, XmlPullParserException {
        serviceInfo.setVirtualCreditSales(
                Boolean.parseBoolean(parser.getAttributeValue(null, "virtual_credit_sales")));
        serviceInfo.setVat(parser.getAttributeValue(null, "vat"));
        serviceInfo.setTimeout(XmlAttributes.getLongAttribute(parser, "timeout", 60L));

        String disabled = parser.getAttributeValue(null, "disabled");
        // Only the exact lowercase string "true" disables the country; a missing attribute or
        // "TRUE" leaves it enabled, because TextUtils.equals is case-sensitive.
        this.disabled = TextUtils.equals(disabled, "true");
        networkFound = false;

        int eventType = parser.getEventType();
        // Cleared per country so that a country without footer_text does not keep the previous
        // country's footer.
        serviceInfo.setFooter(null);
        while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG)) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("prices")) {
                    parsePrices();
                } else if (parser.getName().equalsIgnoreCase("mcc_codes")) {
                    parseMccCodes();
                } else if (parser.getName().equalsIgnoreCase("info_text")) {
                    parseInfoText();
                } else if (parser.getName().equalsIgnoreCase("legal_text")) {
                    parseLegalText();
                } else if (parser.getName().equalsIgnoreCase("pending_text")) {
                    parsePendingText();
                } else if (parser.getName().equalsIgnoreCase("footer_text")) {
                    serviceInfo.setFooter(parser.nextText());
                } else if (parser.getName().equalsIgnoreCase("support")) {
                    serviceInfo.setSupportEmail(parser.getAttributeValue(null, "email"));
                    serviceInfo.setSupportPhone(parser.getAttributeValue(null, "phone"));
                    serviceInfo.setSupportWebsite(parser.getAttributeValue(null, "website"));
                    // skipElement moves to the support element's END_TAG so this loop goes on to
                    // the next sibling; this relies on support having no child elements.
                    skipElement();
                } else if (parser.getName().equalsIgnoreCase("disabled_reason")) {
                    // nextText leaves the parser on disabled_reason's END_TAG, and the next()
                    // below moves past it.
                    disabledReason = parser.nextText();
                }
            }
            eventType = parser.next();
        }

        if (networkFound && !countryFound) {
        }
    }

    /**
     * Each code is compared as an integer with the SIM's MCC value, so leading zeros do not
     * matter: code="012" parses to 12 and matches a value of 12. A missing or non-numeric code, or
     * any other exception during the comparison, becomes -5. Every mcc entry is still read after a
     * match.
     */
    private void parseMccCodes() throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();

        while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG)) {
            if ((parser.getEventType() == XmlPullParser.START_TAG) && (parser.getName().equalsIgnoreCase("mcc"))) {
                try {
                    int parsedMcc = Integer.valueOf(parser.getAttributeValue(null, "code"));
                    if (parsedMcc == simInfo.getMccValue()) {
                        countryFound = true;
                    }
                } catch (Exception ex) {
                    throw new NetworkException(true, -5, "malformed mcc code");
                }
                skipElement();
            }
            eventType = parser.next();
        }
    }

    /**
     * Starts with next() to step past info_text's START_TAG. The local and english children each
     * set one field, and nextText leaves the parser on that child's END_TAG, so the loop ends only
     * at info_text's own END_TAG.
     */
    private void parseInfoText() throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG)) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("local")) {
                    serviceInfo.setLocalInfo(parser.nextText());
                } else if (parser.getName().equalsIgnoreCase("english")) {
                    serviceInfo.setEnglishInfo(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Same walk as parseInfoText, storing the legal texts.
     */
    private void parseLegalText() throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG)) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("local")) {
                    serviceInfo.setLocalLegal(parser.nextText());
                } else if (parser.getName().equalsIgnoreCase("english")) {
                    serviceInfo.setEnglishLegal(parser.nextText());
                }
            }

            eventType = parser.next();
        }
    }

    /**
     * Same walk as parseInfoText, storing the pending texts.
     */
    private void parsePendingText() throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG)) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("local")) {
                    serviceInfo.setLocalPending(parser.nextText());
                } else if (parser.getName().equalsIgnoreCase("english")) {
                    serviceInfo.setEnglishPending(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }

    private void parsePrices() throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();

        while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG)) {
            if ((parser.getEventType() == XmlPullParser.START_TAG)
                    && (parser.getName().equalsIgnoreCase("price"))) {
                parsePrice();
            }
            eventType = parser.next();
        }
    }

    /**
     * Attributes go into a new PaymentInfo first, and any exception from the setters becomes -5.
     * The price is added only if networkFound holds after its message profiles. Because that flag
     * stays set for the rest of the country, once price A matches the SIM's MNC, a later price B
     * whose operators list other MNCs is added too.
     */
    private void parsePrice() throws IOException, XmlPullParserException {
        PaymentInfo price = new PaymentInfo();
        try {
            price.setPriceAmount(parser.getAttributeValue(null, "amount"));
            price.setPriceCurrency(parser.getAttributeValue(null, "currency"));
            price.setPricecode(parser.getAttributeValue(null, "code"));
            price.setAppId(parser.getAttributeValue(null, "display"));
            price.setServiceId(parser.getAttributeValue(null, "sku"));
            price.setEnabled(Boolean.parseBoolean(parser.getAttributeValue(null, "vat_included")));
        } catch (Exception e) {
            throw new NetworkException(true, -5, "Malformed price tag in XML");
        }

        int eventType = parser.getEventType();

        while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG)) {
            if ((parser.getEventType() == XmlPullParser.START_TAG)
                    && (parser.getName().equalsIgnoreCase("message_profile"))) {
                parseMessageProfile(price);
            }

            eventType = parser.next();
        }

        if (networkFound) {
            serviceInfo.addPrice(price);
        }
    }

    /**
     * An all_operators value of true marks the network as found outright. keyword and shortcode
     * are read now, while the parser is still on this START_TAG, and are stored on the price only
     * if networkFound holds after the operators below have been checked.
     */
    private void parseMessageProfile(PaymentInfo price) throws IOException, XmlPullParserException {
        String keyword;
        String shortcode;

        try {
            boolean anyway = Boolean.parseBoolean(parser.getAttributeValue(null, "all_operators"));

            if (anyway) {
                networkFound = true;
            }
        } catch (Exception ignored) {
            // Ignore invalid all_operators attribute.
        }

        keyword = parser.getAttributeValue(null, "keyword");
        shortcode = parser.getAttributeValue(null, "shortcode");

        int eventType = parser.getEventType();

        while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG)) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("operators")) {
                    parseOperators(price);
                } else if (parser.getName().equalsIgnoreCase("confirmation_profile")) {
                    // The patterns are written on the price whether or not the network matched.
                    price.setFailedPattern(parser.getAttributeValue(null, "failed_pattern"));
                    price.setConfirmPattern(parser.getAttributeValue(null, "confirmation_pattern"));
                    skipElement();
                } else if (parser.getName().equalsIgnoreCase("opt_in_profile")) {
                    parseOptInProfile(price);
                }
            }

            eventType = parser.next();
        }

        if (networkFound) {
            price.setKeyword(keyword);
            price.setShortcode(shortcode);
        }
    }

    private void parseOperators(PaymentInfo price) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();

        while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG)) {

            if ((parser.getEventType() == XmlPullParser.START_TAG) && (parser.getName().equalsIgnoreCase("operator"))) {
                parseOperator(price);
            }
            eventType = parser.next();
        }
    }

    /**
     * Credit and confirmation values are read into locals and copied out only when the network
     * matched and this operator's mnc codes, if it lists any, hold the SIM's, so other operators'
     * values are ignored.
     */
    private void parseOperator(PaymentInfo price) throws IOException, XmlPullParserException {
        String creditName = null;
        String creditRawAmount = null;
        String confirmMessage = null;
        String creditDescription = null;
        String confirmText = null;
        String confirmHtml = null;
        String altPaymentMethod = parser.getAttributeValue(null, "alt_payment_method");
        String billingType = parser.getAttributeValue(null, "billing_type");
        boolean multiplierEnabled = true;
        boolean reversedButtons = false;
        // Stays true when the operator has no mnc_codes, so its values are copied whenever the
        // network has already been found.
        boolean operatorMatched = true;

        int eventType = parser.getEventType();

        while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG)) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("mnc_codes")) {
                    // networkFound is cleared so that parseMncCodes reports only this operator's
                    // match, and then the earlier result is ORed back. If an earlier operator
                    // matched and this one lists another MNC, operatorMatched becomes false while
                    // networkFound stays true.
                    boolean matchedBefore = networkFound;
                    networkFound = false;
                    parseMncCodes();
                    operatorMatched = networkFound;
                    networkFound = networkFound || matchedBefore;
                } else if (parser.getName().equalsIgnoreCase("credits")) {
                    creditName = parser.getAttributeValue(null, "name");
                    creditRawAmount = parser.getAttributeValue(null, "amount");
                    confirmMessage = parser.getAttributeValue(null, "display");
                    creditDescription = parser.getAttributeValue(null, "description");
                    multiplierEnabled = XmlAttributes.getBooleanAttribute(parser, "multiplier", true);
                    skipElement();
                } else if (parser.getName().equalsIgnoreCase("confirmation_text")) {
                    // Both confirmation elements set reverse_buttons, so whichever comes last in
                    // the operator wins.
                    reversedButtons = XmlAttributes.getBooleanAttribute(parser, "reverse_buttons", false);
                    confirmText = parser.nextText();
                } else if (parser.getName().equalsIgnoreCase("confirmation_html")) {
                    reversedButtons = XmlAttributes.getBooleanAttribute(parser, "reverse_buttons", false);
                    confirmHtml = parser.nextText();
                } else if (parser.getName().equalsIgnoreCase("opt_in_profile")) {
                    // Opt-in fields are written on the price straight away and are not gated by
                    // the match check below.
                    parseOptInProfile(price);
                }
            }

            eventType = parser.next();
        }

        if (networkFound && operatorMatched) {
            serviceInfo.setConfirmationText(confirmText);
            serviceInfo.setConfirmationHtml(confirmHtml);
            serviceInfo.setDcbMode(0);
            serviceInfo.setAlternativeFlow(altPaymentMethod);

            price.setCreditName(creditName);
            price.setRawCreditAmount(creditRawAmount);
            price.setMessage(confirmMessage);
            price.setMultiplierEnabled(multiplierEnabled);
            price.setOptinMessage(creditDescription);

            serviceInfo.setClosed(reversedButtons);
        }
    }

    /**
     * Sets networkFound when a numeric mnc code equals the SIM's MNC value, so code "01" matches
     * 1. It never clears the flag, which is why parseOperator clears it first. A malformed or
     * missing code gives -5.
     */
    private void parseMncCodes() throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();

        while ((eventType != XmlPullParser.END_DOCUMENT)
                && (eventType != XmlPullParser.END_TAG)) {

            if ((parser.getEventType() == XmlPullParser.START_TAG)
                    && (parser.getName().equalsIgnoreCase("mnc"))) {
                try {
                    int parsedMnc = Integer.valueOf(parser.getAttributeValue(null, "code"));
                    if (parsedMnc == simInfo.getMncValue()) {
                        this.networkFound = true;
                    }
                } catch (Exception ex) {
                    throw new NetworkException(true, -5, "malformed mnc code");
                }

                skipElement();
            }
            eventType = parser.next();
        }
    }

    /**
     * Advances to the first END_TAG after the current START_TAG, so it skips exactly one element
     * only when that element has no child elements.
     */
    private void skipElement() throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while ((eventType != XmlPullParser.END_DOCUMENT) && (eventType != XmlPullParser.END_TAG)) {
            eventType = parser.next();
        }
    }

    /**
     * Called from both message_profile and operator, so a later opt-in profile overwrites the same
     * price's fields. optional is read with Boolean.parseBoolean: only a case-insensitive "true"
     * sets it, and a missing attribute gives false.
     */
    private void parseOptInProfile(PaymentInfo price) throws IOException, XmlPullParserException {
        price.setOptinShortcode(parser.getAttributeValue(null, "shortcode"));
        price.setOptinKeyword(parser.getAttributeValue(null, "keyword"));
        price.setOptinMtpattern(parser.getAttributeValue(null, "mt_pattern"));
        price.setMoOptin(Boolean.parseBoolean(parser.getAttributeValue(null, "optional")));
        price.setOptinMopattern(parser.getAttributeValue(null, "mo_pattern"));

        skipElement();
    }
}
