package mp.lib.model;

import dialog.lib.BillingStatusPoller;
import dialog.lib.DatabaseHelper;

/** The widget dialog's state: its JavaScript bridge, and the status poll run when it is cancelled. */
final class WidgetState {
	FortumoAndroid bridge;
	BillingStatusPoller poller;
	/**
	 * Closed by PollResultCallback once the status poll answers.
	 */
	DatabaseHelper dbHelper;
}
