package mp;

import android.widget.Toast;

import com.billing.result.Result;

import dialog.lib.ActionHandler;
import mp.lib.model.ActionModel;

/** What a form asks of the activity: run an action in the processor, or show a message. */
final class ActionResultListener implements ActionHandler {
	final MpActivity activity;

	ActionResultListener(MpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleAction(ActionModel action) {
		// This needs a bound service; payService is used here with no null check.
		activity.payService.setAction(action);
	}

	@Override
	public void showMessage(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	@Override
	public Result getResult() {
		// No result is kept here, so callers always get null.
		return null;
	}
}
