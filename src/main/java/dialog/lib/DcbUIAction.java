/*
 * Describes a one-field text prompt built from a parameter name, a validation pattern, labels, a
 * remember flag and a small input-type code. On execute it builds a dialog with a single text
 * input from these and passes it to the callback. The same fields round-trip through a Bundle
 * tagged ui_prompt, written by toBundle and read by the three-argument constructor.
 */
package dialog.lib;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;

import java.util.Map;

import mp.lib.model.ParamEntry;
import mp.lib.model.ActionModel;
import mp.lib.model.PaymentProcessor.ResultCallback;
import mp.lib.model.MessageSource;
import mp.lib.model.PaymentMessage;

public class DcbUIAction implements ActionModel {
	private final String name;
	private final String param;
	private final String pattern;
	private final String label;
	private final String errorLabel;
	private final String displayError;
	private final boolean remember;
	private final int inputType;

	public DcbUIAction(String name, String param, String pattern, String label, String errorLabel,
			String displayError, boolean remember, int inputType) {
		this.name = name;
		this.param = param;
		this.pattern = pattern;
		this.label = label;
		this.errorLabel = errorLabel;
		this.displayError = displayError;
		this.remember = remember;
		this.inputType = inputType;
	}

	/**
	 * Keys missing from the bundle give null strings, false for REMEMBER and 0 for INPUTTYPE,
	 * which toInputType treats as plain text.
	 */
	public DcbUIAction(Context context, MessageSource source, Bundle data) {
		this(
				data.getString("com.fortumo.android.bundle.NAME"),
				data.getString("com.fortumo.android.bundle.PARAM"),
				data.getString("com.fortumo.android.bundle.PATTERN"),
				data.getString("com.fortumo.android.bundle.LABEL"),
				data.getString("com.fortumo.android.bundle.ERRORLABEL"),
				data.getString("com.fortumo.android.bundle.DISPLAYERROR"),
				data.getBoolean("com.fortumo.android.bundle.REMEMBER"),
				data.getInt("com.fortumo.android.bundle.INPUTTYPE")
		);
	}

	@Override
	public void execute(MessageSource service, PaymentMessage message, Map externals, ResultCallback callback) {
		Builder builder = new Builder();
		// The input starts empty and non-compact. The stored code is turned into Android InputType
		// flags only here, so the bundle keeps the short code rather than the flags.
		builder.addTextInput(label, param, "", pattern, errorLabel, toInputType(inputType), remember, false);
		DcbActionDialogBuilder dialog = builder.build();

		NoOpLogger.logDebug("DcbUIAction act start, " + this.toString());

		// Without a callback no dialog is shown, and the built dialog is dropped after logging.
		if (callback != null) {
			callback.onActionDialogReady(dialog);
		}
		else {
			NoOpLogger.logDebug("DcbUIAction - listener null, can't access ui");
		}
		NoOpLogger.logDebug("DcbUIAction act end");
	}

	@Override
	public Bundle toBundle() {
		Bundle data = new Bundle();

		data.putString("com.fortumo.android.bundle.NAME", name);
		data.putString("com.fortumo.android.bundle.PARAM", param);
		data.putString("com.fortumo.android.bundle.PATTERN", pattern);
		data.putString("com.fortumo.android.bundle.LABEL", label);
		data.putString("com.fortumo.android.bundle.ERRORLABEL", errorLabel);
		data.putString("com.fortumo.android.bundle.DISPLAYERROR", displayError);
		data.putBoolean("com.fortumo.android.bundle.REMEMBER", remember);
		data.putInt("com.fortumo.android.bundle.INPUTTYPE", inputType);
		// The keys above match those read by the Bundle constructor; TYPE is written but not read
		// back by it.
		data.putString("com.fortumo.android.bundle.TYPE", "ui_prompt");

		return data;
	}

	@Override
	public void addParam(ParamEntry param) {
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return getName() + " - param:" + param + "; label:" + label + "; pattern:" + pattern + "; errorlabel:" + errorLabel +
				"; displayError:" + displayError + "; remember:" + remember + "; inputType:" + inputType;
	}

	/**
	 * Maps the short input code to Android InputType flags; for example, 5 gives TYPE_CLASS_TEXT |
	 * TYPE_TEXT_VARIATION_PERSON_NAME | TYPE_TEXT_FLAG_CAP_WORDS. Any code not listed, such as 0
	 * or 9, falls through to plain text, as 1 does.
	 */
	private int toInputType(int input) {
		switch (input) {
			case 2:  // number
				return InputType.TYPE_CLASS_NUMBER;

			case 3: // phone
				return InputType.TYPE_CLASS_PHONE;

			case 4: // e-mail address
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

			case 5: // person name, capitalized words
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
						| InputType.TYPE_TEXT_FLAG_CAP_WORDS;

			case 6: // postal address
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS;

			case 7: // password
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

			case 14: // numeric password
				return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;

			case 1: // text
			default:
				return InputType.TYPE_CLASS_TEXT;
		}
	}
}
