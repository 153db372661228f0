/*
 * Shows a set of options as radio buttons in a RadioGroup and reports the chosen option's value
 * under param, optionally requiring one particular index. createView records the id it gives each
 * button in optionIds, so that indexOfChecked can map the group's checked id back to an option
 * index. readValue, captureState and validate all find views through these ids, so they need
 * createView to have run first. selected is updated from saved preferences in createView and from
 * the screen in captureState, and toBundle and the Bundle constructor carry it across.
 */
package dialog.lib;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class RadioGroupPane extends BasePane {

	private String param;
	private int selected;
	/**
	 * -1, which is also the bundle default, means that no particular option is required.
	 */
	private int expected;
	private String errorLabel;
	private Option options[];
	private boolean remember;

	private int radioGroupId = -1;
	/**
	 * Parallel to options: optionIds[i] is the view id of options[i]'s button, filled in by
	 * createView.
	 */
	private int optionIds[];
	private int errorViewId = -1;

	/**
	 * A missing COUNT reads as 0, giving no options. optionIds starts zero-filled and is filled
	 * only by createView.
	 */
	protected RadioGroupPane(Bundle bundle) {
		param = bundle.getString("com.fortumo.android.key.PARAM");
		selected = bundle.getInt("com.fortumo.android.key.SELECTED");
		expected = bundle.getInt("com.fortumo.android.key.EXPECTED",-1);
		errorLabel = bundle.getString("com.fortumo.android.key.ERROR_LABEL");
		remember = bundle.getBoolean("com.fortumo.android.key.REMEMBER");
		int count = bundle.getInt("com.fortumo.android.key.COUNT");
		options = new Option[count];
		optionIds = new int[count];
		for (int i = 0; i < count; i++) {
			options[i] = new Option(
					bundle.getString("com.fortumo.android.key.LABEL"+i),
					bundle.getString("com.fortumo.android.key.VALUE"+i));
		}
	}

	protected RadioGroupPane(String param, Option[] options, int selectedIndex, int checkedIndex, String errorLabel, boolean remember) {
		this.param = param;
		this.options = options;
		this.selected = selectedIndex;
		this.expected = checkedIndex;
		this.errorLabel = errorLabel;
		this.optionIds = new int[options.length];
		this.remember = remember;
	}

	@Override
	public View createView(Context context, DialogFactory factory) {
		//Set value from prefs
		String prefsValue = DcbActionDialogBuilder.getUserInput(context, param);
		if (!TextUtils.isEmpty(prefsValue)) {
			for (int i = 0; i < options.length; i++) {
				if (prefsValue.equals(options[i].value)) {
					selected = i;
					break;
				}
			}
		}
		RadioGroup radioGroup = new RadioGroup(context);
		radioGroupId = DcbActionDialogBuilder.nextId();
		radioGroup.setId(radioGroupId);
		for (int i = 0; i < options.length; i++) {
			Option opt = options[i];
			RadioButton rb = factory.createRadioButton();
			rb.setText(opt.label);
			optionIds[i] = DcbActionDialogBuilder.nextId();
			rb.setId(optionIds[i]);
			radioGroup.addView(rb);
			// A selected index of -1 or past the end checks no button.
			if (selected == i) {
				rb.setChecked(true);
			}
		}
		//Add error view
		if (errorLabel != null) {
			TextView error = new TextView(context);
			error.setTextColor(Color.RED);
			error.setText(errorLabel);
			errorViewId = DcbActionDialogBuilder.nextId();
			error.setId(errorViewId);
			error.setVisibility(View.GONE);
			radioGroup.addView(error);
		}
		return radioGroup;
	}

	@Override
	public String getParam() {
		return param;
	}

	@Override
	public String readValue(View content) {
		RadioGroup rg = content.findViewById(radioGroupId);
		if (rg == null) {
			NoOpLogger.logWarning("RadioGroupPane.getValue(View) : radioGroupIsn't found");
			return null;
		} else {
			// With nothing checked, indexOfChecked() gives -1, so no value is reported.
			int index = indexOfChecked(rg);
			Option opt = index >= 0 ? options[index] : null;
			return opt != null ? opt.value : null;
		}
	}

	@Override
	public Bundle captureState(View content) {
		RadioGroup rg = content.findViewById(radioGroupId);
		if (rg != null) {
			// With nothing checked this stores -1, which the next createView treats as no
			// selection.
			selected = indexOfChecked(rg);
		}
		return toBundle();
	}

	private int indexOfChecked(RadioGroup rg) {
		int chekedId = rg.getCheckedRadioButtonId();
		for (int i = 0; i < optionIds.length; i++) {
			if (optionIds[i] == chekedId) {
				return i;
			}
		}
		// -1 means nothing is checked.
		return -1;
	}
	
	@Override
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("com.fortumo.android.key.PARAM",param);
		bundle.putInt("com.fortumo.android.key.SELECTED",selected);
		bundle.putInt("com.fortumo.android.key.EXPECTED",expected);
		bundle.putString("com.fortumo.android.key.ERROR_LABEL",errorLabel);
		bundle.putBoolean("com.fortumo.android.key.REMEMBER",remember);
		int count = options.length;
		bundle.putInt("com.fortumo.android.key.COUNT", count);
		for (int i = 0; i < count; i++) {
			Option o = options[i];
			bundle.putString("com.fortumo.android.key.LABEL"+i,o.label);
			bundle.putString("com.fortumo.android.key.VALUE"+i,o.value);
		}
        return bundle;
	}

	/**
	 * Checks only when both views are found, expected is not -1, and errorLabel is non-empty;
	 * otherwise it returns true. For example, with expected 0, picking index 1 shows the error and
	 * returns false, while picking 0 hides it again.
	 */
	@Override
	public boolean validate(View content) {
		boolean valid = true;
		RadioGroup rg = content.findViewById(radioGroupId);
		TextView error = content.findViewById(errorViewId);
		if (error != null && rg != null) {
			if (expected != -1 && !TextUtils.isEmpty(errorLabel)) {
				int i = indexOfChecked(rg);
				if (i != expected) {
					error.setVisibility(View.VISIBLE);
					valid = false;
				} else {
					error.setVisibility(View.GONE);
				}
			}
		}
		return valid;
	}

	@Override
	public boolean isRemembered() {
		return remember;
	}

}
