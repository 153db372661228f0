/*
 * Callback that reports a string result, either alone or with an integer error code.
 */
package com.tapjoy.sdk.android.publisher;

public interface MessageCallback {
	public void onCallback(String result);
	
	public void onCallbackWithCode(String result, int errorCode);
}
