/*
 * Sends messages to the platform log only after enableLogging has switched on a static flag that
 * starts off and is never switched back off. logInfo splits data longer than 4096 characters into
 * 4096-character chunks.
 */
package com.tapjoy.sdk.android.publisher;

import android.util.Log;

public final class Logger {
private static boolean enabled = false;
	
	public static void enableLogging() {
		Log.i("TapjoyLog", "enableLogging: true");
		enabled = true;
	}
	
	public static void logInfo(String tag, String data) {
		int currentIndex, nextIndex;
		if (enabled) {
			if (data.length() > 4096) {		
				// For 10000 characters the loop runs for indexes 0 to 2 and logs 0–4096, 4096–8192
				// and 8192–10000; exactly 4096 characters takes the else branch.
				for (currentIndex = 0; currentIndex <= data.length() / 4096; currentIndex++) {
					nextIndex = (currentIndex + 1) * 4096;
					if (nextIndex > data.length()) {
						nextIndex = data.length();
					}
					Log.i(tag, data.substring(currentIndex * 4096, nextIndex));
				}
			}
			else
				Log.i(tag, data);
		}
	}

	public static void logError(String tag, String data) {
		if (enabled) {
			Log.e(tag, data);
		}
	}
}
