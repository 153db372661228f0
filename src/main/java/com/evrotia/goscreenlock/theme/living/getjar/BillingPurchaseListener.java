package com.evrotia.goscreenlock.theme.living.getjar;

import com.evrotia.goscreenlock.theme.living.getjar.billing.BillingCallback;
import com.evrotia.goscreenlock.theme.living.getjar.billing.BillingResult;

/** The end of the in-app purchase: paid unlocks the theme, anything else closes the screen. */
final class BillingPurchaseListener implements BillingCallback {
	final DialogActivity activity;

	BillingPurchaseListener(final DialogActivity dialogActivity) {
		activity = dialogActivity;
	}

	@Override
	public void onIabPurchaseFinished(BillingResult result, String sku) {
		// Any result other than success closes the screen without unlocking anything.
		if (result.isSuccess()) {
			activity.handlePurchased();
		} else {
			activity.finish();
		}
	}
}
