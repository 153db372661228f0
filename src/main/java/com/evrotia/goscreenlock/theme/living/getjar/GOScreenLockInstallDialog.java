package com.evrotia.goscreenlock.theme.living.getjar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * The launcher entry: asks the user to install the lock-screen app that shows this theme; yes
 * opens its store page, no closes the prompt.
 */
public class GOScreenLockInstallDialog extends Activity
		implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	public static void show(Context context) {
		context.startActivity(new Intent(context, GOScreenLockInstallDialog.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the lock-screen app, a reminder with the guide comes a day later.
		if (ThemeHelper.shouldNotify(this)) {
			// 24 * 3600 * 1000 = 86,400,000 ms, one day. The L keeps the product in long.
			ThemeHelper.scheduleAlarm(this, 24 * 3600 * 1000L, ".action.launcher_ad_first");
		}
		// This activity handles both buttons and the cancel, so every way out of the prompt
		// reaches finish.
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.install_locker_message)
				.setPositiveButton(R.string.install_locker_yes, this)
				.setNegativeButton(R.string.install_locker_no, this)
				.setOnCancelListener(this)
				.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The market: URI opens the lock-screen app's page in the store app.
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.evrotia.goscreenlock")));
		}
		// Runs after either button, so no empty activity is left behind the prompt.
		finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Back or an outside touch closes the activity too, just like the no button.
		finish();
	}
}
