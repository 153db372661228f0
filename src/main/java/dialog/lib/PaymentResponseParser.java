/*
 * Reads a payment response XML for an existing PaymentMessage and records its status, code,
 * display text, error text and actions. parse builds the pull parser, and parseDocument hands the
 * first payment start tag to parsePayment, whose loop then reads the rest of the document. Results
 * are kept in fields that the getters return after parse, while the payment's status and the
 * action registry are changed directly. Event elements become trigger actions whose nested actions
 * are attached as reactions before the trigger is registered.
 */
package dialog.lib;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import mp.lib.model.ActionFactory;
import mp.lib.model.ActionModel;
import mp.lib.model.MessageSource;
import mp.lib.model.PaymentMessage;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PaymentResponseParser {

    private Context context;
    private PaymentMessage payment;
    private MessageSource actionRegistry;

    /**
     * These result fields stay null unless the matching attribute or element appears.
     */
    private String code = null;
    private ActionModel creditCardAction = null;

    private String text = null;
    private String error = null;

    public PaymentResponseParser(Context context, MessageSource actionRegistry, PaymentMessage message) {
        this.context = context;
        this.actionRegistry = actionRegistry;
        this.payment = message;
    }

    public String getCode() {
        return code;
    }

    public ActionModel getCreditCardAction() {
        return creditCardAction;
    }

    public String getText() {
        return text;
    }

    public String getError() {
        return error;
    }

    public void parse(InputStream is) throws IOException {
        XmlPullParser parser;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(is, null);
            parseDocument(parser);
        } catch (Exception e) {

            if (e instanceof IOException) {
                throw (IOException) e;
            } else {
                throw new NetworkException(false, -5, "reason: " + e.getMessage());
            }
        }
    }


    private void parseDocument(XmlPullParser parser) throws IOException, XmlPullParserException {

        int event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("payment")) {
                parsePayment(parser);
            }
            event = parser.next();
        }
    }



    private void parsePayment(XmlPullParser parser) throws IOException, XmlPullParserException {


        String status = parser.getAttributeValue(null, "status");
        // Status is applied only when final is true; otherwise the code is still read but the
        // payment is unchanged. For example, status "OK" with final="true" applies "CONFIRMED".
        boolean isFinal = XmlAttributes.getBooleanAttribute(parser, "final", false);
        code = parser.getAttributeValue(null, "code");
        if (isFinal) {
            payment.applyStatus(mapStatus(status));
        }


        // The loop starts at the payment start tag and runs to END_DOCUMENT rather than to the
        // payment's end tag, so action, text, error and events tags anywhere later in the document
        // are handled here.
        int event = parser.getEventType();

        while(event != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("action")) {
                    ActionModel action = parseAction(parser);
                    if (action != null) {
                        // Order matters: a PredefinedAction becomes the credit card action even if
                        // named cancel, and a later one replaces an earlier one.
                        if(action instanceof PredefinedAction){
                            NoOpLogger.logDebug("Added credit card action");
                            creditCardAction = action;
                        }else if("cancel".equalsIgnoreCase(action.getName())){
                            NoOpLogger.logDebug("Added cancel action");
                            actionRegistry.setCancelAction(action);

                        }else{
                            NoOpLogger.logDebug("Adding to service");
                            actionRegistry.addDcbAction(action);
                        }
                    }
                } else if (parser.getName().equalsIgnoreCase("text")) {
                    text = parser.nextText();
                } else if (parser.getName().equalsIgnoreCase("error")) {
                    // Error text comes from the error element's text attribute, not from its
                    // content.
                    error = parser.getAttributeValue(null,"text");
                } else if (parser.getName().equalsIgnoreCase("events")) {
                    parseEvents(parser);
                }
            }
            event = parser.next();
        }
    }

    private ActionModel parseAction(XmlPullParser parser) {
            // ActionFactory reads the action at the parser's current position, with the context
            // and registry passed through.
            ActionModel action = ActionFactory.parseAction(context, actionRegistry, parser);
            NoOpLogger.logDebug("Action: " + action.getName());
            return action;
    }

    private void parseEvents(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Begins on the events start tag and stops at the first END_TAG encountered.
        int event = parser.getEventType();
        while(event != XmlPullParser.END_DOCUMENT &&
                event != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("event")) {
                parseEvent(parser);
            }
            event = parser.next();
        }
    }

    private void parseEvent(XmlPullParser parser) throws IOException, XmlPullParserException {

        int event = parser.getEventType();

        // The trigger is built at the event tag before its child elements are read.
        TriggerAction triggerAction = ActionFactory.parseTypedAction(parser);

        while(event != XmlPullParser.END_DOCUMENT &&
                event != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("action")) {
                    ActionModel action = parseAction(parser);
                    if (action != null) {
                        triggerAction.addReaction(action);
                    }
                }
            }
            event = parser.next();
        }
        // Registered after its reactions are added, even when no action element was found.
        actionRegistry.addDcbAction(triggerAction);
    }

        
    /**
     * Maps a raw status case-insensitively: "ok" gives CONFIRMED, "failed" gives BILLFAIL, and
     * null or anything else, e.g. "pending", gives NOTCONFIRMED.
     */
    public static String mapStatus(String status) {
        if (status == null) {
            return "NOTCONFIRMED";
        } else if (status.equalsIgnoreCase("ok")) {
            return "CONFIRMED";
        } else if (status.equalsIgnoreCase("failed")) {
            return "BILLFAIL";
        } else {
            return "NOTCONFIRMED";
        }
    }
    
}
