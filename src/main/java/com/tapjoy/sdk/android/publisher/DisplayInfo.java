/*
 * Reads the default display's metrics and the resource configuration once, in the constructor, and
 * serves the density and screen-size class from that snapshot. The getters repeat no query, so the
 * values stay as they were when the object was built.
 */
package com.tapjoy.sdk.android.publisher;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DisplayInfo {
	private Context context;
	private DisplayMetrics displayMetrics;
	private Configuration configuration;
	
	public DisplayInfo(Context context) {
		this.context = context;
		// getMetrics fills this object in place, so it must exist before the call.
		displayMetrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
            displayMetrics);
        configuration = this.context.getResources().getConfiguration();
	}
	
	public final int getDensityDpi() {
        return displayMetrics.densityDpi;
	}
	
	public final int getScreenSize() {
		// Keeps only the size bits of screenLayout, so the result can be compared directly with
		// the Configuration.SCREENLAYOUT_SIZE_* constants.
		return configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}
}
