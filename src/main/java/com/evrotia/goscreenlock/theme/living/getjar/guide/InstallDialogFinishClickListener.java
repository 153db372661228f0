/*
 * Click handler that first shows the GOScreenLock install dialog, then finishes the held
 * ViewPageActivity; it behaves the same as InstallDialogFinishAltClickListener.
 */
package com.evrotia.goscreenlock.theme.living.getjar.guide;

import android.view.View;

import com.evrotia.goscreenlock.theme.living.getjar.GOScreenLockInstallDialog;

final class InstallDialogFinishClickListener implements android.view.View.OnClickListener {

	final ViewPageActivity activity;

    InstallDialogFinishClickListener(ViewPageActivity activity){
        this.activity = activity;
    }

	@Override
	public final void onClick(final View view) {
		GOScreenLockInstallDialog.show(activity);
		activity.finish();
	}
}
