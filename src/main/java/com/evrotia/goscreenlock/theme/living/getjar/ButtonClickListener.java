/*
 * Dispatches taps on the payment buttons of DialogActivity. The action code fixed at construction
 * picks a payment route, which usually reports the choice through rewardsController with the
 * current price and then starts that route.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * 按钮点击监听器
 */
final class ButtonClickListener implements View.OnClickListener {
	/**
	 * Action code 1 to 4 or 6; any other value makes the click do nothing.
	 */
	private final int action;
	final DialogActivity activity;

	// 构造函数
	ButtonClickListener(final DialogActivity activity, final int id) {
		this.activity = activity;
		action = id;
	}

	// 在主线程中运行
	@Override
	public void onClick(final View button) {
		switch (action) {
		case 1:
			activity.rewardsController.sendType1(activity.price);
			activity.setupInAppBilling();
			break;
		case 2:
			activity.rewardsController.sendType2(activity.price);
			activity.startSponsorPay();
			break;
		case 3:
			activity.rewardsController.sendType3(activity.price);
			activity.startTapjoy();
			break;
		case 4:
			// 按钮的支付任务被启动
			if (activity.getIntent().getBooleanExtra("golocker_support_getjar", false)) {
				Log.i("TEST", "golocker_support_getjar");
				activity.resolvePrice();
				deliverResult(-1);
			} else {
				Log.i("TEST", "golocker_support_getjar false");
				activity.rewardsController.sendType4(activity.price);
				activity.startPaymentThread();
			}
			break;
		case 6:
			activity.startFortumo();
			break;
		default :
			break;
		}
	}

	// 将支付信息作为结果返回并关闭界面
	private void deliverResult(final int result) {
		final Intent intent = new Intent();
		final String id = activity.getProductId();
		intent.putExtra("id", id);
		String packageName = activity.getResources().getString(R.string.app_name);
		intent.putExtra("name", packageName);
		intent.putExtra("type", activity.priceToUse);
		intent.putExtra("price", activity.getLicensableProduct(activity.price).getAmount());
		boolean isOtherDiscount = activity.adsEnabled;
		intent.putExtra("is_other_discount", isOtherDiscount);

		// setResult must come before finish so the caller receives the intent with id, name, type,
		// price and discount flag.
		activity.setResult(result, intent);
		activity.finish();
	}
}
