/*
 * Run by RewardsController.onSuccess five seconds after a success result, it disables the two
 * listed components inside the app's own package. The controller's discountEnabled flag decides
 * whether the system may stop the app while each component is disabled.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.util.Log;

final class DisableComponentsTask implements Runnable {
	/**
	 * Read only for its context and its discountEnabled flag.
	 */
	final RewardsController controller;

	DisableComponentsTask(RewardsController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		Log.i("TEST", "disableGetJarComponents");

		String[] components = { "com.getjar.sdk.data.metadata.PackageMonitor",
				"com.getjar.sdk.rewards.GetJarService" };

		PackageManager pm = this.controller.context.getPackageManager();
		for (String componentName : components) {
			ComponentName component = new ComponentName(
					this.controller.context.getPackageName() ,
					componentName);

			// Without the discount the app may be killed; otherwise it is kept alive
			if (!controller.discountEnabled) {
				pm.setComponentEnabledSetting(component,
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
			} else {
				pm.setComponentEnabledSetting(component,
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			}
		}
	}
}
