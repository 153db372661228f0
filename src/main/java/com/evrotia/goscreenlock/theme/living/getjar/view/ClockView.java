/*
 * Shows the current time in large white text, with an AM/PM line above it when 24-hour mode is
 * off. The constructor builds the text views and registers a receiver for the system's
 * once-a-minute time tick. onResume also refreshes the text, and onDestroy unregisters the
 * receiver, so every constructed view needs onDestroy to release that registration. Both refresh
 * paths end in updateTime.
 */
package com.evrotia.goscreenlock.theme.living.getjar.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.living.getjar.util.LifecycleLayout;
import com.evrotia.goscreenlock.theme.living.getjar.util.LockSettings;
import com.evrotia.goscreenlock.theme.living.getjar.util.Logger;
import com.evrotia.goscreenlock.theme.living.getjar.util.ScreenMetrics;
import com.evrotia.goscreenlock.theme.living.getjar.util.UnlockBroadcasts;

/**
 * Displays current time of day.
 */
public final class ClockView extends LifecycleLayout {
	Handler handler = new Handler();
	private TextView timeView;
	private TextView amPmView;
    private BroadcastReceiver timeReceiver = null;

	public ClockView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		
	    // The AM/PM view exists only in 12-hour mode, and updateTime skips it when it is null. The
	    // setting is read once here, so a later change needs a new view.
	    if (!LockSettings.time24h) {
	    	amPmView = new TextView(getContext());
	    	amPmView.setTypeface(SlideUnlockView.typeface); 
	    	amPmView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * ScreenMetrics.scale);
	    	amPmView.setTextColor(Color.WHITE);
	    	amPmView.setIncludeFontPadding(false);
	    	amPmView.setSingleLine();
	    	LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	// A negative bottom margin pulls the time line up under the AM/PM line; at scale 1.5
	    	// it is -15 px.
	    	params.bottomMargin = -(int) (10 * ScreenMetrics.scale);
			addView(amPmView, params);
	    }
	    
	    timeView = new TextView(getContext());
	    timeView.setTypeface(SlideUnlockView.typeface);
	    // Sizes are raw pixels scaled by the screen factor, so 140 at scale 1.5 gives 210 px.
	    timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 140 * ScreenMetrics.scale);
	    timeView.setTextColor(Color.WHITE);
	    timeView.setIncludeFontPadding(false);
	    timeView.setSingleLine();
	    LinearLayout.LayoutParams	params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(timeView, params);
		
		timeReceiver = new TimeTickReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		getContext().registerReceiver(timeReceiver, filter);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		updateTime();
	}
	
	@Override
	public final void onDestroy() {
		if (timeReceiver != null) {
			getContext().unregisterReceiver(timeReceiver);
		}
	}
	
	/** Updates displayed time. */
	final void updateTime() {
		if (timeView != null) {
			try {
				// The 12-hour pattern is the default and 24-hour mode switches to kk. Formatting
				// errors are only logged, so a failed tick leaves the old text in place.
				String timeFormat = "hh:mm";
				if (LockSettings.time24h) {
					timeFormat = "kk:mm";
				}
				timeView.setText(UnlockBroadcasts.formatDateString(timeFormat, getContext()));
			} catch (Exception e) {
				Logger.logError(e);
			}
		}
	    if (amPmView != null) {
	    	try {
	    		amPmView.setText(UnlockBroadcasts.formatDateString("a", getContext()));
	    	} catch (Exception e) {
	    		Logger.logError(e);
	    	}
	    }
	}
}
