/*
 * Click handler that starts the PreviewTheme activity from the held ViewPageActivity, with
 * FLAG_ACTIVITY_NEW_TASK set on the intent.
 */
package com.evrotia.goscreenlock.theme.living.getjar.guide;

import android.content.Intent;
import android.view.View;

import com.evrotia.goscreenlock.theme.living.getjar.PreviewTheme;

final class PreviewThemeClickListener implements View.OnClickListener
{

	final ViewPageActivity activity;

	PreviewThemeClickListener(final ViewPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		Intent intent = new Intent(activity, PreviewTheme.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
