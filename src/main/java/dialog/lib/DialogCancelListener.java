package dialog.lib;

import android.content.DialogInterface;

/** Hands the form's cancel on to the listener its owner set. */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final DcbActionDialogBuilder builder;

    DialogCancelListener(DcbActionDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The owner's listener is read at cancel time, so one set after the dialog was built still
        // gets the cancel.
        if (builder.cancelListener != null) {
            builder.cancelListener.onCancel(dialog);
        }
    }
}
