/*
 * Builds ActionModel objects, either from an Android Bundle keyed by a type string or from an XML
 * pull parser positioned on an action element. The XML path reads the element's attributes into a
 * concrete action. It then walks the child events, handing params blocks to parseParams and
 * actions blocks to parseNestedActions, which recurses back into parseActionAtDepth. Param entries
 * are gathered into a list first and attached with addParam only after the children have been
 * read.
 */
package mp.lib.model;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import dialog.lib.DcbDialogAction;
import dialog.lib.DcbUIAction;
import dialog.lib.MoMessageAction;
import dialog.lib.NoOpLogger;
import dialog.lib.PaymentAction;
import dialog.lib.PredefinedAction;
import dialog.lib.DebugLog;
import dialog.lib.TriggerAction;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActionFactory {
	/**
	 * Chooses the concrete class by a case-insensitive match on the bundle's TYPE string. A null
	 * or unrecognised type matches nothing and throws IllegalArgumentException.
	 */
	public static ActionModel createAction(Context context, MessageSource order, Bundle bundle) {
		ActionModel action;
		String type = bundle.getString("com.fortumo.android.bundle.TYPE");

		if ("http_request".equalsIgnoreCase(type)) {
			action = new HttpAction(context, order, bundle);
		} else if ("payment".equalsIgnoreCase(type)) {
			action = new PaymentAction(bundle);
		} else if ("trigger".equalsIgnoreCase(type)) {
			action = new TriggerAction(context, order, bundle);
		} else if ("mo".equalsIgnoreCase(type)) {
			action = new MoMessageAction(context, order, bundle);
		} else if ("ui_prompt".equalsIgnoreCase(type)) {
			action = new DcbUIAction(context, order, bundle);
		} else if ("ui_dialog".equalsIgnoreCase(type)) {
			action = new DcbDialogAction(bundle);
		} else if ("ui_predefined".equalsIgnoreCase(type)) {
			action = new PredefinedAction(context, order, bundle);
		} else {
			throw new IllegalArgumentException("xpp contains an unknown action");
		}
		return action;
	}

	public static ActionModel parseAction(Context context, MessageSource order,
								   XmlPullParser xpp) {
		// Top-level actions use depth 1. The depth also serves as the fallback response type for
		// http_request.
		return parseActionAtDepth(context, order, xpp, 1);
	}

	/**
	 * Expects xpp on the START_TAG of an action element. An unknown or missing type throws before
	 * any child is read. Otherwise the action is built from its attributes, and child events are
	 * consumed until an END_TAG that no delegate has swallowed.
	 */
	public static ActionModel parseActionAtDepth(Context context, MessageSource order,
						   XmlPullParser xpp, int depth) {
		ActionModel action = null;
		List<ActionModel> actions = null;
		List<ParamEntry> params = null;
		String type = xpp.getAttributeValue(null, "type");

		if ("http_request".equalsIgnoreCase(type)) {
			String urlDefinition = xpp.getAttributeValue(null, "url");
			String httpMethod = xpp.getAttributeValue(null, "method");
			String name = xpp.getAttributeValue(null, "name");
			// The depth doubles as the default. For example, a nested action (depth 3) with
			// response="foo" gets 3, the same code as CCB_XML, while response="dcb_xml" gives 1 at
			// any depth.
			int responseType =
					parseResponseType(xpp.getAttributeValue(null, "response"),
							depth);
			action = new HttpAction(context, order, urlDefinition, httpMethod, name, responseType);
		} else if ("payment".equalsIgnoreCase(type)) {
			String name = xpp.getAttributeValue(null, "name");
			String status = xpp.getAttributeValue(null, "status");
			action = new PaymentAction(name, status);
		} else if ("mo".equalsIgnoreCase(type)) {
			String name = xpp.getAttributeValue(null, "name");
			String shortCode = xpp.getAttributeValue(null, "shortcode");
			String content = xpp.getAttributeValue(null, "content");
			action = new MoMessageAction(name, shortCode, content);
		} else if ("ui_prompt".equalsIgnoreCase(type)) {
			String name = xpp.getAttributeValue(null, "name");
			String param = xpp.getAttributeValue(null, "param");
			String regex = xpp.getAttributeValue(null, "pattern");
			String label = xpp.getAttributeValue(null, "label");
			String errorLabel = xpp.getAttributeValue(null, "error_label");
			String displayError = xpp.getAttributeValue(null, "display_error");
			//Default Remember: true
			boolean remember = true;
			String rememberValue = xpp.getAttributeValue(null, "remember");
			// Only a non-empty attribute overrides the default. Boolean.parseBoolean turns
			// anything except a case-insensitive "true" into false, so remember="yes" disables
			// remembering.
			if(!TextUtils.isEmpty(rememberValue)) {
				remember = Boolean.parseBoolean(rememberValue);
			}

			//Default InputType: InputType.TYPE_CLASS_TEXT
			int inputType = InputType.TYPE_CLASS_TEXT;
			String inputTypeString = xpp.getAttributeValue(null, "input_type");
			if (!TextUtils.isEmpty(inputTypeString)) {
				// A non-numeric value such as "text" is logged and the TYPE_CLASS_TEXT default is
				// kept. Any integer is taken as given.
				try {
					inputType = Integer.parseInt(inputTypeString);
				} catch (NumberFormatException e) {
					NoOpLogger.logError("invalid inputType:" + inputTypeString, e);
				}
			}
			action = new DcbUIAction(name, param, regex, label, errorLabel, displayError, remember, inputType);
		} else if ("ui_dialog".equalsIgnoreCase(type)) {
			try {
				// The dialog action reads its own content from xpp and returns at once, so the
				// child loop and param attachment below never run for it. If the constructor
				// throws, action stays null and parsing continues from wherever the parser was
				// left.
				return new DcbDialogAction(xpp);
			} catch (Exception e) {
				DebugLog.logUnhandled(e);
			}
		} else if ("ui_predefined".equalsIgnoreCase(type)) {
			String name = xpp.getAttributeValue(null, "name");
			// This same list instance is handed to PredefinedAction and later filled by
			// parseNestedActions. That is how nested actions reach the predefined action without
			// any setter.
			actions = new ArrayList<ActionModel>();
			action = new PredefinedAction(name, actions);
		} else {
			throw new IllegalArgumentException("xpp contains an unknown action " + type);
		}

		try {
			int type2;
			// Each delegate stops on its own block's END_TAG, so this loop then resumes with the
			// next sibling of that block.
			while ((type2 = xpp.next()) != XmlPullParser.END_DOCUMENT && type2 != XmlPullParser.END_TAG) {
				if (xpp.getEventType() == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("params")) {
						if (params == null) {
							params = new ArrayList<ParamEntry>();
						}
						parseParams(context, order, xpp, params);
					} else if (xpp.getName().equalsIgnoreCase("actions")) {
						if (actions == null) {
							actions = new ArrayList<ActionModel>();
						}
						parseNestedActions(context, order, xpp, actions);
					}
				}
			}
		} catch (Exception e) {
			// Errors in the children are logged and swallowed, so the action is still returned,
			// carrying whatever params were collected before the failure.
			NoOpLogger.logWarning("ActionFactory.getAction: " + e.getMessage());
		}

		// Params are attached in document order. When action is null, as after a failed ui_dialog,
		// they are dropped.
		if (action != null && params != null) {
			for (ParamEntry entry : params) {
				action.addParam(entry);
			}
		}

		return action;
	}

	/**
	 * Called with xpp on an actions START_TAG. Only elements named action are parsed, each at
	 * depth 3, which becomes its default response type.
	 */
	private static void parseNestedActions(Context context, MessageSource order, XmlPullParser xpp, List<ActionModel> actions) throws IOException, XmlPullParserException {
		int type;
		while ((type = xpp.next()) != XmlPullParser.END_DOCUMENT && type != XmlPullParser.END_TAG) {
			if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("action")) {
				actions.add(parseActionAtDepth(context, order, xpp, 3));
			}
		}
	}

	/**
	 * Adds one ParamEntry per param child. parseParam consumes each param's own END_TAG, so the
	 * END_TAG seen here is the one that closes params.
	 */
	private static void parseParams(Context context, MessageSource order, XmlPullParser xpp, List<ParamEntry> params) throws IOException, XmlPullParserException {
		int type;
		while ((type = xpp.next()) != XmlPullParser.END_DOCUMENT && type != XmlPullParser.END_TAG) {
			if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equalsIgnoreCase("param")) {
				parseParam(context, order, xpp, params);
			}
		}
	}

	/**
	 * An empty or invalid regex, such as "[a-", leaves pattern null. required is true only for a
	 * case-insensitive "true", and a missing attribute gives false.
	 */
	private static void parseParam(Context context, MessageSource order, XmlPullParser xpp, List<ParamEntry> params) throws IOException, XmlPullParserException {
		Pattern pattern;
		String name;
		String value;
		String rawRequired;
		String rawRegex;
		int status;
		pattern = null;
		name = xpp.getAttributeValue(null, "name");
		value = xpp.getAttributeValue(null, "value");
		rawRequired = xpp.getAttributeValue(null, "required");
		rawRegex = xpp.getAttributeValue(null, "regex");
		if (!TextUtils.isEmpty(rawRegex)) {
			try {
				pattern = Pattern.compile(rawRegex);
			} catch (PatternSyntaxException e) {
			}
		}
		boolean required;
		if (rawRequired != null) {
			required = Boolean.parseBoolean(rawRequired);
		} else {
			required = false;
		}

		// The entry is added before the skip loop runs, so a parser error while skipping does not
		// lose it.
		params.add(new ParamEntry(name, value, required, pattern));
		// Advances to the param's END_TAG so the next call to next() in parseParams reaches the
		// following sibling.
		while ((status = xpp.next()) != XmlPullParser.END_DOCUMENT && status != XmlPullParser.END_TAG) {
		}
	}

	/**
	 * Reads only the type and pattern attributes and does not move the parser.
	 */
	public static TriggerAction parseTypedAction(XmlPullParser xpp) {
		String type = xpp.getAttributeValue(null, "type");
		String pattern = xpp.getAttributeValue(null, "pattern");
		return new TriggerAction(type, pattern);
	}

	/**
	 * A null or unlisted name keeps the supplied default. The match is case-insensitive.
	 */
	private static int parseResponseType(String responseType, int defaultResponseType) {
		int type = defaultResponseType;
		if("DCB_XML".equalsIgnoreCase(responseType)) {
			type = 1;
		} else if("CCB_XML".equalsIgnoreCase(responseType)) {
			type = 3;
		} else if("UNKNOWN".equalsIgnoreCase(responseType)) {
			type = 0;
		}
		return type;
	}
}
