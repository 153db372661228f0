package mp;

import android.app.Dialog;
import android.widget.TextView;

/** Shows the next waiting message of the processing dialog, and schedules the one after it. */
final class ProcessingRunnable implements Runnable {
	final MpActivity activity;
	final Dialog dialog;
	final int index;

	ProcessingRunnable(MpActivity activity, Dialog dialog, int index) {
		this.activity = activity;
		this.dialog = dialog;
		this.index = index;
	}

	@Override
	public void run() {
		// A dismissed dialog or a used-up list ends the chain, so no text is set on a closed
		// dialog.
		if (!dialog.isShowing() || index >= activity.processingMessages.length) {
			return;
		}
		TextView text = dialog.findViewById(1);
		if (text != null) {
			text.setText(activity.processingMessages[index]);
		}
		// The last message stays up; nothing is scheduled after it.
		if (index + 1 < activity.processingMessages.length) {
			activity.scheduleProcessingMessages(dialog, index + 1);
		}
	}
}
