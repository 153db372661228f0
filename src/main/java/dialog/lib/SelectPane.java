/*
 * SelectPane is a dialog pane that lets the user pick one of a set of label/value options from a
 * spinner. It can show an error text when the pick differs from an expected index. createView
 * builds the views and records their generated ids. readValue, validate and captureState depend on
 * those ids, so createView must run first. toBundle writes the pane's state under fixed keys, and
 * the Bundle constructor reads it back.
 */
package dialog.lib;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class SelectPane extends BasePane {
	private Option[] options;
	private int selectedIndex;
	private int expectedIndex;
	private String paramName;
	private int spinnerId = -1;
	private String errorLabel;
	private int errorViewId = -1;
	private boolean remember;
	
	/**
	 * Rebuilds a pane from a Bundle written by toBundle. A missing EXPECTED key gives -1, which
	 * turns validation off, and a missing COUNT gives zero options.
	 */
	protected SelectPane(Bundle argument) {
		this.paramName = argument.getString("com.fortumo.android.key.PARAM");
		this.selectedIndex = argument.getInt("com.fortumo.android.key.SELECTED");
		this.expectedIndex = argument.getInt("com.fortumo.android.key.EXPECTED", -1);
		this.errorLabel = argument.getString("com.fortumo.android.key.ERROR_LABEL");
		this.remember = argument.getBoolean("com.fortumo.android.key.REMEMBER");
		int count = argument.getInt("com.fortumo.android.key.COUNT");
		options = new Option[count];
		for (int i = 0; i < count; i++) {
			options[i] = new Option(
					argument.getString("com.fortumo.android.key.LABEL" + i),
					argument.getString("com.fortumo.android.key.VALUE" + i));
		}
	}

	protected SelectPane(String paramName, Option[] options, int selected, 
			int expected, String errorLabel, boolean remember) {
		super();
		this.paramName = paramName;
		this.options = options;
		this.selectedIndex = selected;
		this.expectedIndex = expected;
		this.errorLabel = errorLabel;
		this.remember = remember;
	}

	@Override
	public View createView(Context context, DialogFactory dialog) {

		// A stored input that equals an option's value overrides selectedIndex, and no match
		// leaves it as it was. For example, a stored "b" with values a, b, c selects index 1.
		String value = DcbActionDialogBuilder.getUserInput(context, paramName);
		DebugLog.logDebug("stored valie: " + value);
		if (!TextUtils.isEmpty(value)) {
			for (int i = 0; i < options.length; i++) {
				if (value.equals(options[i].value)) {
					selectedIndex = i;
					break;
				}
			}
		}

		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(0, ResourceLoader.dpToPixels(context, 8.0F), 0,
				ResourceLoader.dpToPixels(context, 8.0F));
		
		Spinner spinner = dialog.createSpinner();
		// The id is kept so the other methods can find this spinner in the dialog view; until
		// createView runs, spinnerId stays -1.
		spinner.setId(spinnerId = DcbActionDialogBuilder.nextId());

		String[] labels = new String[options.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = options[i].label;
		}
		ArrayAdapter<String> spinAdapter = new SelectAdapter(this, context, android.R.layout.simple_spinner_item, labels);
		
		spinAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinAdapter);
		// An out-of-range index, such as -1, leaves the spinner on its default first item.
		if (selectedIndex >= 0 && selectedIndex < options.length) {
			spinner.setSelection(selectedIndex);
		}

		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(spinner);
		
		if (errorLabel != null) {
			TextView errorView = new TextView(context);
			errorView
					.setTextColor(Color.RED);
			errorView.setText(errorLabel);
			errorView.setId(errorViewId = DcbActionDialogBuilder.nextId());
			// The error view starts hidden; only validate makes it visible.
			errorView.setVisibility(View.GONE);
			layout.addView(errorView);
		}
		return layout;
	}

	@Override
	public String getParam() {
		return this.paramName;
	}
	
	@Override
	public String readValue(View v) {
		Spinner spinner = v.findViewById(spinnerId);
		if (spinner == null) {
			NoOpLogger.logWarning("SelectPane.getValue(View) : spinner isn't found");
			return null;
		}
		// The option's value is returned, not the label the user sees.
		return options[spinner.getSelectedItemPosition()].value;
	}

	@Override
	public boolean validate(View v) {
		Spinner spinner = v.findViewById(spinnerId);
		TextView errorView = v.findViewById(errorViewId);

		// A missing view passes validation; for instance, no error view exists when errorLabel was
		// null.
		if ((errorView == null) || (spinner == null)) {
			return true;
		}

		// Checking applies only when both an expected index and a non-empty error label are set.
		if (!(this.expectedIndex != -1 && !TextUtils.isEmpty(this.errorLabel))) {
			return true;
		}
		// Only the exact expected position passes. For example, with expected 2 and selection 0,
		// the error is shown and false is returned.
		if (spinner.getSelectedItemPosition() == this.expectedIndex) {
			errorView.setVisibility(View.GONE);
			
			return true;
		} 
		errorView.setVisibility(View.VISIBLE);
		return false;

	}

	@Override
	public Bundle toBundle() {
		Bundle result = new Bundle();
		result.putString("com.fortumo.android.key.PARAM", this.paramName);
		result.putInt("com.fortumo.android.key.SELECTED", this.selectedIndex);
		result.putInt("com.fortumo.android.key.EXPECTED", this.expectedIndex);
		result.putString("com.fortumo.android.key.ERROR_LABEL", this.errorLabel);
		result.putBoolean("com.fortumo.android.key.REMEMBER", this.remember);
		result.putInt("com.fortumo.android.key.COUNT", options.length);
		
		for (int i = 0; i < options.length; i++) {
			result.putString("com.fortumo.android.key.LABEL" + i, options[i].label);
			result.putString("com.fortumo.android.key.VALUE" + i, options[i].value);
		}
		
		return result;
	}

	@Override
	public boolean isRemembered() {
		return remember;
	}

	@Override
	public Bundle captureState(View v) {
		Spinner spinner = v.findViewById(spinnerId);
		if (spinner != null) {
			// The live selection is copied before serializing, so a pane rebuilt from this Bundle
			// reopens on it.
			this.selectedIndex = spinner.getSelectedItemPosition();
		}
		return this.toBundle();
	}

}
