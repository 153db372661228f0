/*
 * Runnable that creates the GetJar context from the app id and token in AppConfig, with the
 * activity's rewardsReceiver. It then builds a GetJarPage on that context and starts the purchase
 * flow on DialogActivity.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;

/**
 * 创建GetJar上下文的Runnable对象
 */
final class GetJarInitTask implements Runnable {
	final DialogActivity activity;

	GetJarInitTask(final DialogActivity dialogActivity) {
		activity = dialogActivity;
	}

	@Override
	public void run() {
		try {
			activity.getJarContext = GetJarManager.createContext(AppConfig.getJarAppId,
					AppConfig.getJarToken, activity,
					activity.rewardsReceiver);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// If createContext is interrupted, the error is only printed, and the page is still built
		// from whatever getJarContext holds.
		activity.getJarPage = new GetJarPage(activity.getJarContext);
		activity.startPurchaseFlow();
	}
}
