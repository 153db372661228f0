/*
 * Shows the theme's `RootView` as a preview, full screen by default. The view gets a fixed
 * `Bundle` of sample settings, and the activity forwards pause, resume and destroy to it. An
 * unlock-action receiver is registered in `onCreate` and unregistered in `onDestroy`, so the two
 * calls must stay paired.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.evrotia.goscreenlock.theme.living.getjar.view.RootView;

public class PreviewTheme extends Activity{
	/**
	 * Static, so changing it affects every later preview. It is read before the content view is
	 * set and is also passed to the view as "isfullscreen".
	 */
	public static boolean fullScreen = true;
	private BroadcastReceiver unlockReceiver = null;
	private RootView rootView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform requires window features to be requested before `setContentView`.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(fullScreen){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		rootView = new RootView(PreviewTheme.this);
		setContentView(rootView);
		unlockReceiver = new UnlockReceiver(PreviewTheme.this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evrotia.goscreenlock.unlock");
		registerReceiver(unlockReceiver,intentFilter);
		
		// These are fixed values, not read from the device. They include a date display, an unlock
		// sound, a 12-hour clock (0), counts of 20 calls and 99 messages, and a full battery.
		Bundle bundle = new Bundle();
		bundle.putBoolean("isdisplaydate", true);
		bundle.putString("dateformat", "default");
		bundle.putBoolean("islocksound", false);
		bundle.putBoolean("isunlocksound", true);
		bundle.putBoolean("isquake", true);
		bundle.putInt("istime24", 0);
		bundle.putInt("call", 20);
		bundle.putInt("sms", 99);
		bundle.putInt("batterystate", 1);
		bundle.putInt("batterylevel", 100);
		bundle.putBoolean("isfullscreen", fullScreen);
		
		rootView.onStart(bundle);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		rootView.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		rootView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// The root view is torn down first, then the receiver registered in `onCreate` is removed.
		if(rootView != null){
			rootView.onDestroy();
			rootView = null;
		}
		unregisterReceiver(unlockReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	
}
