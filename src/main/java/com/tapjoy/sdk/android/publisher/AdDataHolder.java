/*
 * Holds an ad's width, height and label as plain public fields, with no checks.
 */
package com.tapjoy.sdk.android.publisher;

public final class AdDataHolder {
	public int width;
	public int height;
	public String label;
}
