/*
 * Click handler that shows the GOScreenLock install dialog and then finishes the held
 * ViewPageActivity, closing the guide pages once the install prompt has been requested.
 */
package com.evrotia.goscreenlock.theme.living.getjar.guide;

import android.view.View;

import com.evrotia.goscreenlock.theme.living.getjar.GOScreenLockInstallDialog;

final class InstallDialogFinishAltClickListener implements android.view.View.OnClickListener {

	final ViewPageActivity activity;

    InstallDialogFinishAltClickListener(ViewPageActivity activity){
        this.activity=activity;
    }

    @Override
	public final void onClick(final View view) {
		GOScreenLockInstallDialog.show(activity);
		activity.finish();
	}
}
