package com.evrotia.goscreenlock.theme.living.getjar;

final class PackageUtil {
	/** A development build of a theme carries the suffix ".dev" on its package name. */
	static boolean isDevPackage(String packageName) {
		// The match is case-sensitive, and a null name throws NullPointerException.
		return packageName.endsWith(".dev");
	}

	/**
	 * The in-app billing SKU of a theme whose SKU is not derived from its package name; this
	 * theme has none, so its SKU comes from the package name.
	 */
	static String getAibKey(String packageName) {
		return null;
	}
}
