/*
 * Handles the end of GetJar user authentication. It records the finish time on the shared
 * DialogActivity, logs how long authentication took since startTime, and, when a user came back,
 * goes on to the license check.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import com.evrotia.goscreenlock.theme.living.getjar.util.Logger;
import com.getjar.sdk.User;
import com.getjar.sdk.listener.EnsureUserAuthListener;

/**
 * 身份通过验证的监听器
 */
final class AuthCompleteListener implements EnsureUserAuthListener {
	final DialogActivity activity;

	// 构造函数
	AuthCompleteListener(final DialogActivity dialogActivity) {
		activity = dialogActivity;
	}

	// 用户身份验证完成时回调
	@Override
	public void userAuthCompleted(final User user) {
		activity.lastTime = System.currentTimeMillis();
		Logger.log("TEST", "用户身份验证所需要的时间是：" + (activity.lastTime - activity.startTime) + "ms");
		// A null user means no authenticated account, so the license check is skipped and nothing
		// else happens here.
		if (user != null) {
			activity.checkForLicenses();
		}
	}
}
