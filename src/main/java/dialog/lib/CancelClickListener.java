package dialog.lib;

import android.app.Dialog;
import android.view.View;

/** The form's cancel button: cancels the dialog, as the back key does. */
final class CancelClickListener implements View.OnClickListener {
    final DcbActionDialogBuilder builder;
    final Dialog dialog;

    CancelClickListener(DcbActionDialogBuilder builder, Dialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Uses cancel, not dismiss, so the dialog's cancel listener runs, as it does for the back
        // key.
        dialog.cancel();
    }
}
