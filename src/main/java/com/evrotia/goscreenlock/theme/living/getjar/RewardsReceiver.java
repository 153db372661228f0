/*
 * Receives result bundles from the rewards SDK on the handler it was built with, and examines
 * every value in each bundle. A purchase-success response reports type 2 with the controller's
 * stored price, marks the theme purchased, saves verification, calls `onSuccess` and finishes the
 * activity. A close response reports "close" and clears the saved rewards product. A blacklisted
 * response is only logged.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.evrotia.goscreenlock.theme.living.getjar.util.Logger;
import com.getjar.sdk.response.BlacklistedResponse;
import com.getjar.sdk.response.CloseResponse;
import com.getjar.sdk.response.PurchaseSucceededResponse;

import java.util.Set;

public class RewardsReceiver extends ResultReceiver {

	private Context context = null;
	private RewardsController rewardsController = null;
	private PrefStore prefStore;

	public RewardsReceiver(Handler handler, Context context,
			RewardsController rewardsController,PrefStore prefStore) {
		super(handler );

		// This context must be a `DialogActivity`, because the success branch casts it to finish
		// it.
		this.context = context;
		this.prefStore = prefStore;

		this.rewardsController = rewardsController;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {

		// Every key is checked, so a bundle holding several responses triggers each matching
		// branch in key order.
		Set<String> keys = resultData.keySet();
		Object resultDataInstance = null;
		for (String key : keys) {

			resultDataInstance = resultData.get(key);
			if (resultDataInstance instanceof PurchaseSucceededResponse) {
				Logger.debug("TEST", "PurchaseSucceededResponse" + rewardsController.price);
				rewardsController.sendType2WithFlag(rewardsController.price);
				rewardsController.setPurchased(true);
				rewardsController.saveVerification(context);
				rewardsController.onSuccess();
				((DialogActivity)context).finish();
			} else if (resultDataInstance instanceof BlacklistedResponse) {
				Logger.debug("TEST", "BlacklistedResponse");
			} else if (resultDataInstance instanceof CloseResponse) {
				Logger.debug("TEST", "CloseResponse : ");
				rewardsController.sendResult("close");
				// Clearing the saved product makes the next `startPurchaseFlow` request a new one
				// instead of reopening this page.
				prefStore.clearRewards();

			}

		}
	}

}
