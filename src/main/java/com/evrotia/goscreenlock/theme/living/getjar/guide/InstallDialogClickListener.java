/*
 * Click handler that shows the GOScreenLock install dialog on top of the held ViewPageActivity
 * without finishing that activity.
 */
package com.evrotia.goscreenlock.theme.living.getjar.guide;

import android.view.View;

import com.evrotia.goscreenlock.theme.living.getjar.GOScreenLockInstallDialog;

final class InstallDialogClickListener implements View.OnClickListener {

	final ViewPageActivity activity;

    InstallDialogClickListener(ViewPageActivity activity){
        this.activity = activity;
    }

	@Override
	public final void onClick(final View view) {
		GOScreenLockInstallDialog.show(activity);
	}
}
