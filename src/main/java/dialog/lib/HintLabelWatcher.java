package dialog.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/** In one-row mode the label lies over the empty field as its hint, and goes once text is typed. */
final class HintLabelWatcher implements TextWatcher {
    final TextInputPane pane;
    final TextView label;

    HintLabelWatcher(TextInputPane pane, TextView label) {
        this.pane = pane;
        this.label = label;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE rather than GONE, so the label keeps its space and the field does not shift
        // when the label hides.
        label.setVisibility(s.length() == 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
