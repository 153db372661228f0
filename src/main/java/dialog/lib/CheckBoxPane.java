package dialog.lib;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A check box whose value is "true" or "false". Expected 1 means it must be checked, 2 that it
 * must not be, 0 no rule; a broken rule shows the error label.
 */
public class CheckBoxPane extends BasePane {
    private final String label;
    private final String param;
    private boolean checked;
    private final int expected;
    private final String errorLabel;
    private final boolean remember;

    private int checkBoxId = -1;
    private int errorViewId = -1;

    protected CheckBoxPane(String label, String param, boolean checked, int expected, String errorLabel,
            boolean remember) {
        this.label = label;
        this.param = param;
        this.checked = checked;
        this.expected = expected;
        this.errorLabel = errorLabel;
        this.remember = remember;
    }

    protected CheckBoxPane(Bundle bundle) {
        this(bundle.getString("com.fortumo.android.key.LABEL"), bundle.getString("com.fortumo.android.key.PARAM"),
                bundle.getBoolean("com.fortumo.android.key.SELECTED"),
                bundle.getInt("com.fortumo.android.key.EXPECTED", 0),
                bundle.getString("com.fortumo.android.key.ERROR_LABEL"),
                bundle.getBoolean("com.fortumo.android.key.REMEMBER"));
    }

    @Override
    public View createView(Context context, DialogFactory factory) {
        // A value remembered from an earlier form wins over the given default. An empty or missing
        // one keeps the default. Any text other than "true" in any case parses as false.
        String stored = DcbActionDialogBuilder.getUserInput(context, param);
        if (!TextUtils.isEmpty(stored)) {
            checked = Boolean.parseBoolean(stored);
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        CheckBox box = factory.createCheckBox();
        // Ids are taken fresh each time the view is built, so readValue, captureState and validate
        // look up only this build's views.
        box.setId(checkBoxId = DcbActionDialogBuilder.nextId());
        box.setText(label == null ? "" : Html.fromHtml(label));
        box.setChecked(checked);
        layout.addView(box);
        // Without an error label no error view exists, and validate then only returns its result.
        if (errorLabel != null) {
            TextView error = new TextView(context);
            error.setTextColor(Color.RED);
            error.setText(errorLabel);
            error.setId(errorViewId = DcbActionDialogBuilder.nextId());
            // Stays hidden until validate finds the rule broken.
            error.setVisibility(View.GONE);
            layout.addView(error);
        }
        return layout;
    }

    @Override
    public String getParam() {
        return param;
    }

    @Override
    public String readValue(View content) {
        // Null when the box is not found in content.
        CheckBox box = content.findViewById(checkBoxId);
        return box == null ? null : String.valueOf(box.isChecked());
    }

    @Override
    public Bundle captureState(View content) {
        CheckBox box = content.findViewById(checkBoxId);
        if (box != null) {
            // Keeps the user's current choice, so a pane rebuilt from the bundle starts from it.
            checked = box.isChecked();
        }
        return toBundle();
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("com.fortumo.android.key.LABEL", label);
        bundle.putString("com.fortumo.android.key.PARAM", param);
        bundle.putBoolean("com.fortumo.android.key.SELECTED", checked);
        bundle.putInt("com.fortumo.android.key.EXPECTED", expected);
        bundle.putString("com.fortumo.android.key.ERROR_LABEL", errorLabel);
        bundle.putBoolean("com.fortumo.android.key.REMEMBER", remember);
        return bundle;
    }

    @Override
    public boolean validate(View content) {
        CheckBox box = content.findViewById(checkBoxId);
        TextView error = content.findViewById(errorViewId);
        // With no rule, or no box shown, the check always passes.
        if (box == null || expected == 0) {
            return true;
        }
        // Expected 1 wants the box checked. Any other non-zero value wants it unchecked.
        boolean valid = box.isChecked() == (expected == 1);
        if (error != null) {
            error.setVisibility(valid ? View.GONE : View.VISIBLE);
        }
        return valid;
    }

    @Override
    public boolean isRemembered() {
        return remember;
    }
}
