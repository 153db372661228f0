package com.evrotia.goscreenlock.theme.living.getjar;

import android.widget.Toast;

import com.evrotia.goscreenlock.theme.living.getjar.billing.BillingResult;
import com.evrotia.goscreenlock.theme.living.getjar.billing.PurchaseCallback;

import java.util.Set;

/** The in-app billing inventory: an owned theme is paid; otherwise its purchase is started. */
final class BillingConfigListener implements PurchaseCallback {
	final DialogActivity activity;

	BillingConfigListener(final DialogActivity dialogActivity) {
		activity = dialogActivity;
	}

	@Override
	public void onQueryInventoryFinished(BillingResult result, Set<String> ownedSkus) {
		// A failed inventory query shows the connect error and closes the screen, so no purchase
		// starts without knowing what is owned.
		if (!result.isSuccess()) {
			Toast.makeText(activity, activity.getResources().getString(R.string.cannot_connect_title),
					Toast.LENGTH_SHORT).show();
			activity.finish();
		} else if (ownedSkus.contains(activity.aibKey)) {
			activity.handlePurchased();
		} else {
			// Only an SKU that is not owned reaches the purchase flow. Its result goes to
			// activity.billingCallback.
			activity.billingHelper.launchPurchaseFlow(activity, activity.aibKey, 10001, activity.billingCallback);
		}
	}
}
