package dialog.lib;

import android.view.View;

/** Submits the form: its values go on only when every pane is valid. */
final class SubmitClickListener implements View.OnClickListener {
    final DcbActionDialogBuilder builder;

    SubmitClickListener(DcbActionDialogBuilder builder) {
        // Whether the panes are valid is decided by the builder; this listener only passes the
        // click on.
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        builder.onSubmit();
    }
}
