/*
 * Turns an <action> XML element, or a bundle saved from one, into a dialog description and hands
 * it to the callback when executed. The XML constructor walks the child elements and sends each
 * one to a parse helper or straight to a Builder. It builds the DcbActionDialogBuilder once the
 * closing tag is reached. List-style controls share parseButtons for their child options. toBundle
 * stores the dialog under the WRAPPER key, which the Bundle constructor reads back, so the two
 * forms round-trip.
 */
package dialog.lib;

import android.os.Bundle;
import android.text.InputType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mp.lib.model.ParamEntry;
import mp.lib.model.ActionModel;
import mp.lib.model.PaymentProcessor.ResultCallback;
import mp.lib.model.MessageSource;
import mp.lib.model.PaymentMessage;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DcbDialogAction implements ActionModel {
	/**
	 * Set once by either constructor; execute passes this same instance on every call.
	 */
	private DcbActionDialogBuilder dialogWrapper;

	public DcbDialogAction(Bundle data) {
		// Reads the nested bundle that toBundle writes under the same WRAPPER key.
		Bundle bundle = data.getBundle("com.fortumo.android.bundle.WRAPPER");
		dialogWrapper = new DcbActionDialogBuilder(bundle);
	}

	public DcbDialogAction(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		Builder builder = new Builder();

		// A mismatch is only logged, and parsing still goes on from the current position.
		if (parser.getEventType() != XmlPullParser.START_TAG
				|| !"action".equalsIgnoreCase(parser.getName()))
			NoOpLogger
					.logWarning("DcbDialogAction(XmlPullParser) : current tag is <"
							+ parser.getName() + "> instead of <action>");

		// parse action
		for (int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT
				&& eventType != XmlPullParser.END_TAG;) {

			// Events other than start tags, such as whitespace text between children, are stepped
			// over one at a time.
			if (eventType != XmlPullParser.START_TAG) {
				eventType = parser.next();
				continue;
			}

			String currentName = parser.getName();

			// Each branch must finish on the child's own END_TAG, as nextText does by the
			// pull-parser contract. The next() at the bottom then moves past it, so the first
			// END_TAG seen at the loop head is the one closing <action>.
			if (currentName.equalsIgnoreCase("text"))
				builder.addLabelPane(parser.nextText());

			else if (currentName.equalsIgnoreCase("webview"))
				builder.addButtonPane(parser.nextText());

			else if (currentName.equalsIgnoreCase("input"))
				parseInput(parser, builder);

			else if (currentName.equalsIgnoreCase("checkbox"))
				parseCheckbox(parser, builder);

			else if (currentName.equalsIgnoreCase("radiogroup"))
				parseRadioGroup(parser, builder);

			else if (currentName.equalsIgnoreCase("select"))
				parseSelect(parser, builder);

			else if (currentName.equalsIgnoreCase("accept_button"))
				builder.setSubmitText(parser.nextText());

			else if (currentName.equalsIgnoreCase("cancel_button"))
				builder.setCancelText(parser.nextText());

			else if (currentName.equalsIgnoreCase("show_icon")) {
				// The element's presence alone turns the icon on; its content and attributes are
				// not read.
				builder.setShowIcon(true);
				XmlAttributes.skipElement(parser);
			}

			else {

				// Unknown tags are logged and skipped whole, so their children are not taken for
				// dialog controls.
				NoOpLogger
						.logError("DcbDialogAction(XMLPullParser) : unexpected tag \""
								+ currentName + "\"");
				XmlAttributes.skipElement(parser);
			}

			eventType = parser.next();
		}
		// Reached at the closing tag or at the end of the document, whichever comes first.
		dialogWrapper = builder.build();
	}

	private static void parseSelect(XmlPullParser parser,
			Builder builder) throws IOException,
			XmlPullParserException {
		NoOpLogger.logDebug("parsing select");

		// When attributes are absent, selected falls back to 0, expected to -1 and remember to
		// true, while param and error_label stay null.
		String param = parser.getAttributeValue(null, "param");
		String errorLabel = parser.getAttributeValue(null, "error_label");
		int selected = XmlAttributes.getIntAttribute(parser, "selected", 0);
		int expected = XmlAttributes.getIntAttribute(parser, "expected", -1);
		boolean remember = XmlAttributes.getBooleanAttribute(parser,
				"remember", true);

		// Consumes the <option> children and stops at the first END_TAG, which for a well-formed
		// select is its own closing tag.
		Option[] options = parseButtons(parser, "option");

		builder.addSpinner(param, options, selected, expected, errorLabel,
				remember);
	}

	private static void parseRadioGroup(XmlPullParser parser,
			Builder builder) throws IOException,
			XmlPullParserException {
		// Takes the same attributes and defaults as parseSelect, but its children are
		// <radiobutton> instead of <option>.
		NoOpLogger.logDebug("parsing radiogrupp");
		String param = parser.getAttributeValue(null, "param");
		String errorLabel = parser.getAttributeValue(null, "error_label");
		int selected = XmlAttributes.getIntAttribute(parser, "selected", 0);
		int expected = XmlAttributes.getIntAttribute(parser, "expected", -1);
		boolean remember = XmlAttributes.getBooleanAttribute(parser,
				"remember", true);

		Option[] options = parseButtons(parser,
				"radiobutton");

		builder.addRadioGroup(param, options, selected, expected, errorLabel,
				remember);
	}

	private static void parseCheckbox(XmlPullParser parser,
			Builder builder) throws IOException,
			XmlPullParserException {
		NoOpLogger.logDebug("parsing checkbox");

		String label = parser.getAttributeValue(null, "label");
		String param = parser.getAttributeValue(null, "param");
		String errorLabel = parser.getAttributeValue(null, "error_label");
		boolean initialState = XmlAttributes.getBooleanAttribute(parser,
				"checked", false);
		boolean remember = XmlAttributes.getBooleanAttribute(parser,
				"remember", true);

		// expected is encoded case-insensitively: 1 for "true", 2 for "false", and 0 when absent
		// or any other word. For example, expected="FALSE" gives 2 and expected="yes" gives 0.
		String value = parser.getAttributeValue(null, "expected");
		int expected = 0;
		if ("true".equalsIgnoreCase(value))
			expected = 1;
		else if ("false".equalsIgnoreCase(value))
			expected = 2;

		builder.addCheckBoxPane(label, param, initialState, expected,
				errorLabel, remember);

		// The checkbox takes no child content; skipping to its end tag keeps the caller's loop
		// aligned.
		XmlAttributes.skipElement(parser);
	}

	private static void parseInput(XmlPullParser parser,
			Builder builder) throws IOException,
			XmlPullParserException {

		String label = parser.getAttributeValue(null, "label");
		String param = parser.getAttributeValue(null, "param");
		String value = parser.getAttributeValue(null, "value");
		String pattern = parser.getAttributeValue(null, "pattern");
		String errorLabel = parser.getAttributeValue(null, "error_label");
		boolean compact = XmlAttributes
				.getBooleanAttribute(parser, "compact", true);
		boolean remember = XmlAttributes.getBooleanAttribute(parser,
				"remember", true);
		// type is passed on as a raw InputType flag value, defaulting to TYPE_CLASS_TEXT, with no
		// code table applied as DcbUIAction does. compact and remember both default to true.
		int type = XmlAttributes.getIntAttribute(parser, "type",
				InputType.TYPE_CLASS_TEXT);

		builder.addTextInput(label, param, value, pattern, errorLabel, type,
				remember, compact);

		XmlAttributes.skipElement(parser);
	}

	/**
	 * Called with the parser on the parent's start tag. Collects an Option(label, value) from each
	 * child start tag whose name equals tagName, ignoring case, and stops at the first END_TAG
	 * met. A missing label or value gives a null field, and no matching children give an empty
	 * array.
	 */
	private static Option[] parseButtons(
			XmlPullParser parser, String tagName) throws IOException,
			XmlPullParserException {
		NoOpLogger.logDebug("Parsing button:");

		List<Option> options;
		options = new ArrayList<Option>();

		int eventType = parser.next();
		while (eventType != XmlPullParser.END_DOCUMENT
				&& eventType != XmlPullParser.END_TAG) {

			if (parser.getEventType() != XmlPullParser.START_TAG
					|| !parser.getName().equalsIgnoreCase(tagName)) {
				eventType = parser.next();
				continue;
			}

			String label = parser.getAttributeValue(null, "label");
			String value = parser.getAttributeValue(null, "value");

			options.add(new Option(label, value));
			// Moves to the option's end tag so the next() below does not mistake it for the
			// parent's end.
			XmlAttributes.skipElement(parser);
			eventType = parser.next();
		}

		return options.toArray(new Option[options.size()]);
	}

	@Override
	public void execute(MessageSource service, PaymentMessage message,
			Map externals, ResultCallback callback) {
		// Hands over the dialog built at construction time; nothing is parsed or built here.
		callback.onActionDialogReady(dialogWrapper);
	}

	@Override
	public void addParam(ParamEntry param) {

	}

	@Override
	public String getName() {
		return "DCB Dialog";
	}

	@Override
	public Bundle toBundle() {
		Bundle data = new Bundle();

		data.putString("com.fortumo.android.bundle.NAME", getName());
		// This TYPE value tags the bundle as ui_dialog, apart from the ui_prompt, mo, payment and
		// trigger values used by the sibling actions.
		data.putString("com.fortumo.android.bundle.TYPE", "ui_dialog");

		// With no wrapper, the WRAPPER key is left out and only a warning is logged.
		if (dialogWrapper != null)
			data.putBundle("com.fortumo.android.bundle.WRAPPER",
					dialogWrapper.toBundle());
		else
			NoOpLogger.logWarning("DcbDialogAction.toBundle() : wrapper is null");

		NoOpLogger.logDebug("bundle: " + data.toString());

		return data;
	}

}
