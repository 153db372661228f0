/*
 * Handles the end of in-app billing setup. On failure it shows a short "cannot connect" notice and
 * closes DialogActivity; on success it starts an inventory query whose answer goes to the
 * activity's purchaseCallback.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import android.util.Log;
import android.widget.Toast;

import com.evrotia.goscreenlock.theme.living.getjar.billing.BillingResult;
import com.evrotia.goscreenlock.theme.living.getjar.billing.OnSetupFinishedListener;

/**
 * 谷歌支付的监听器设置
 */
final class BillingSetupListener implements OnSetupFinishedListener {
	final DialogActivity activity;

	// 构造函数
	BillingSetupListener(final DialogActivity dialogActivity) {
		activity = dialogActivity;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		Log.i("TEST", "Setup finished.");
		if (!result.isSuccess()) {
			Log.i("TEST", "Problem setting up in-app billing: " + result);
			Toast.makeText(activity.context, activity.getResources().getString(R.string.cannot_connect_title),
					500).show();
			// Nothing further runs after a failed setup; the activity is finished right away.
			activity.finish();
		} else {
			Log.i("TEST", "Setup successful. Querying inventory.");
			activity.billingHelper.queryInventory(activity.purchaseCallback);
		}
	}
}
