/*
 * Callback that delivers a single integer result through onResult.
 */
package com.tapjoy.sdk.android.publisher;

public interface IntResultListener {
	
	public void onResult(int parameter);
}
