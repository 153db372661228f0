package com.evrotia.goscreenlock.theme.living.getjar;

import com.evrotia.goscreenlock.theme.living.getjar.util.Logger;
import com.getjar.sdk.listener.IsUnmanagedProductLicensedListener;

/** A past GetJar purchase unlocks the theme; otherwise the rewards page is shown. */
final class LicenseCheckCallback implements IsUnmanagedProductLicensedListener {
	final DialogActivity activity;

	LicenseCheckCallback(final DialogActivity dialogActivity) {
		activity = dialogActivity;
	}

	@Override
	public void isUnmanagedProductLicensedEvent(String productId, Boolean isLicensed) {
		Logger.debug("TEST", "licensed " + productId + ": " + isLicensed);
		// The progress is hidden before either branch, so it never stays over the unlocked theme
		// or the rewards page.
		activity.hideProgress();
		// A null isLicensed counts as not licensed and avoids an unboxing NullPointerException.
		if (Boolean.TRUE.equals(isLicensed)) {
			activity.handlePurchased();
		} else {
			activity.launchRewardsPage2(activity.getLicensableProduct(activity.price), activity.priceToUse);
		}
	}
}
