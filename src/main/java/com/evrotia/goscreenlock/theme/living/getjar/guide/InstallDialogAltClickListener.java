/*
 * Click handler that shows the GOScreenLock install dialog for the held ViewPageActivity and
 * leaves the activity open, behaving the same as InstallDialogClickListener.
 */
package com.evrotia.goscreenlock.theme.living.getjar.guide;

import android.view.View;

import com.evrotia.goscreenlock.theme.living.getjar.GOScreenLockInstallDialog;

final class InstallDialogAltClickListener implements View.OnClickListener {

	final ViewPageActivity activity;

    InstallDialogAltClickListener(ViewPageActivity activity){
        this.activity=activity;
    }

	@Override
	public final void onClick(final View view) {
		GOScreenLockInstallDialog.show(activity);
	}
}
