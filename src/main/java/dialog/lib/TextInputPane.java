/*
 * Shows a label and an EditText for a single parameter, and on validate checks the text against a
 * regular expression. The field starts with the remembered user input if there is one, else with
 * the stored value. There are two layouts: one-row lays the label over the field in a FrameLayout
 * driven by a HintLabelWatcher, while the default stacks label, field and error line vertically
 * with an ErrorResetWatcher. createView sets textFieldId and errorViewId, which readValue,
 * captureState and validate use to find the views, so those calls need createView first. toBundle
 * and the Bundle constructor use the same keys, so a pane can be stored and rebuilt.
 */
package dialog.lib;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputPane extends BasePane {

	private String label;
	private String param;
	private String value;
	private String pattern;
	private String errorLabel;
	private int inputType;
	private boolean remember;
	private boolean oneRow;

	private int textFieldId;
	private int errorViewId;

	/**
	 * oneRow is left false here and is set afterwards through setOneRow.
	 */
	protected TextInputPane(String  label, String param, String value, String regexp, String error, int type, boolean remember) {
		this.label = label;
		this.param = param;
		this.value = value;
		this.pattern = regexp;
		this.errorLabel = error;
		this.inputType = type;
		this.remember = remember;
	}

	/**
	 * A missing TYPE reads as 0. The default for REMEMBER is the field's current value, which is
	 * still false when this line runs.
	 */
	protected TextInputPane(Bundle bundle) {
		label = bundle.getString("com.fortumo.android.key.LABEL");
		param = bundle.getString("com.fortumo.android.key.PARAM");
		value = bundle.getString("com.fortumo.android.key.VALUE");
		errorLabel = bundle.getString("con.fortumo.android.key.ERROR_LABEL");
		pattern = bundle.getString("con.fortumo.android.key.PATTERN");
		inputType = bundle.getInt("com.fortumo.android.key.TYPE", 0);
		remember = bundle.getBoolean("com.fortumo.android.key.REMEMBER", remember);
		oneRow = bundle.getBoolean("com.fortumo.android.key.ONE_ROW", false);
	}

	@Override
	public View createView(Context context, DialogFactory factory) {
		//Set value from prefs
		String prefsValue = DcbActionDialogBuilder.getUserInput(context, param);
		if (!TextUtils.isEmpty(prefsValue)) {
			value = prefsValue;
		}
		TextView label = new TextView(context);
		ViewGroup.LayoutParams lblParams;
		ResourceLoader.dpToPixels(context, 12.0F);
		lblParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		label.setLayoutParams(lblParams);
		label.setText(this.label);
		label.setTextSize(15.0F);
		label.setPadding(0, 0, 0, ResourceLoader.dpToPixels(context, 6.0F));
		EditText textField = factory.createEditField();
		ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textField.setLayoutParams(textParams);
		textFieldId = DcbActionDialogBuilder.nextId();
		textField.setId(textFieldId);
		textField.setText(value);
		textField.setTextSize(15.0F);
		textField.setTextColor(Color.WHITE);
		textField.setInputType(inputType);
		TextView error = new TextView(context);
		error.setTextColor(Color.RED);
		error.setText(errorLabel);
		errorViewId = DcbActionDialogBuilder.nextId();
		error.setId(errorViewId);
		//Hide error by default
		error.setVisibility(View.GONE);
		ViewGroup paneView;
		// In one-row mode the error view is never added. validate then finds no error view and
		// puts the error on the field with setError.
		if (oneRow) {
			label.setPadding(ResourceLoader.dpToPixels(context, 12.0F), 
					ResourceLoader.dpToPixels(context, 8.0F), 
					ResourceLoader.dpToPixels(context, 12.0F), 
					ResourceLoader.dpToPixels(context, 8.0F));
			label.setTextColor(0x99ffffff);
			label.setGravity(Gravity.CENTER_HORIZONTAL);
			TextWatcher textWatcher = new HintLabelWatcher(this, label);
			textField.addTextChangedListener(textWatcher);
			// The listener fires only on later edits, so calling it once by hand applies the
			// watcher to the initial text as well.
			textWatcher.afterTextChanged(textField.getText());
			FrameLayout pv = new FrameLayout(context);
			paneView = pv;
			pv.setPadding(0, 
					ResourceLoader.dpToPixels(context, 8.0F), 
					0, 
					ResourceLoader.dpToPixels(context, 8.0F));
			pv.addView(textField);
			// FrameLayout draws its children in the order they were added, so the label sits on
			// top of the field.
			pv.addView(label);
		} else {
			LinearLayout pv = new LinearLayout(context);
			paneView = pv;
			textField.addTextChangedListener(new ErrorResetWatcher(this, error));
			pv.setOrientation(LinearLayout.VERTICAL);
			pv.addView(label);
			pv.addView(textField);
			// With a null errorLabel the error view is left out, and validate falls back to
			// setError on the field.
			if (this.errorLabel != null) {
				pv.addView(error);
			}
		}
		return paneView;
	}

	@Override
	public String getParam() {
		return param;
	}

	@Override
	public String readValue(View content) {
		EditText edit = content.findViewById(textFieldId);
		// Returns the text exactly as typed, and it may be empty; getParams drops empty values.
		return edit.getText().toString();
	}

	@Override
	public Bundle captureState(View content) {
		EditText edit = content.findViewById(textFieldId);
		if (edit != null) {
			value = edit.getText().toString();
		}
		return toBundle();
	}

	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("com.fortumo.android.key.LABEL",label);
		bundle.putString("com.fortumo.android.key.PARAM",param);
		bundle.putString("com.fortumo.android.key.VALUE",value);
		bundle.putString("con.fortumo.android.key.ERROR_LABEL",errorLabel);
		bundle.putString("con.fortumo.android.key.PATTERN",pattern);
		bundle.putInt("com.fortumo.android.key.TYPE",inputType);
		bundle.putBoolean("com.fortumo.android.key.REMEMBER",remember);
		bundle.putBoolean("com.fortumo.android.key.ONE_ROW",oneRow);
        return bundle;
	}

	/**
	 * An empty or null pattern always passes. String.matches must match the whole text: with the
	 * pattern "[0-9]+", the text "123" passes and "12a" fails. A failure shows the error view if
	 * present, else sets the field error. A pass clears only the field's setError.
	 */
	@Override
	public boolean validate(View content) {
		NoOpLogger.logDebug("Verifying input pane. Pattern = " + pattern);
		boolean valid = true;
		EditText input = content.findViewById(textFieldId);
		TextView error = content.findViewById(errorViewId);
		if (input != null && !TextUtils.isEmpty(pattern)) {
			String text = input.getText().toString();
			boolean matches = text.matches(pattern);
			if (!matches) {
                if(error == null)
                    input.setError(errorLabel);
                else
                    error.setVisibility(View.VISIBLE);
			    valid = false;
			} else {
			    input.setError(null);
			}
		} else {
			NoOpLogger.logDebug("Can't find edit text.");
		}
		return valid;
	}

	@Override
	public boolean isRemembered() {
		return remember;
	}
	
	/**
	 * Show title and inputfield in one row
	 */
	public void setOneRow(boolean oneRow) {
		// Read only by createView, so it must be set before the view is built to change the
		// layout.
		this.oneRow = oneRow;
	}

}
