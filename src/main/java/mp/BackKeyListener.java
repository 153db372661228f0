package mp;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** The payment dialogs keep the search key from opening search over them. */
final class BackKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the search key is consumed, so back still cancels the dialog.
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
