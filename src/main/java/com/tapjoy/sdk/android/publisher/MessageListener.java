/*
 * Listener that receives a show type string, either alone or with an integer code.
 */
package com.tapjoy.sdk.android.publisher;

public interface MessageListener {
	public void onMessage(String showType);
	public void onMessageWithCode(String showType, int code);
}
