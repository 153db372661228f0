package dialog.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/** Hides the field's error once its text changes. */
final class ErrorResetWatcher implements TextWatcher {
    final TextInputPane pane;
    final TextView error;

    ErrorResetWatcher(TextInputPane pane, TextView error) {
        this.pane = pane;
        this.error = error;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the error, even one that leaves the text invalid. The error stays hidden
        // until it is shown again.
        error.setVisibility(View.GONE);
    }
}
