/*
 * Handles package broadcasts for the theme. On a package-removed broadcast, if
 * `ThemeHelper.isLauncherPresent` reports false, it enables the `GOScreenLockInstallDialog`
 * component without killing the app. The hide-icon, replaced and added actions do no work. Every
 * call ends by killing the app's own process.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ComponentControlReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.evrotia.goscreenlock.action.hide_theme_icon".equals(action))
		{
		}else if(Intent.ACTION_PACKAGE_REMOVED.equals(action))
		{
			Context appContext = context.getApplicationContext();
			boolean launcherExists = false;
			String packageName = intent.getDataString();
			// The data string looks like "package:<name>". When it is missing or holds no more
			// than the prefix, the launcher check is skipped, `launcherExists` stays false, and
			// the component is enabled.
			if(packageName != null && packageName.length() > "package:".length())
			{
				packageName = packageName.substring("package:".length());
				launcherExists = ThemeHelper.isLauncherPresent(appContext);
			}
			if(!launcherExists)
			{
			    String pkgName = context.getPackageName();
			    String className = GOScreenLockInstallDialog.class.getName();
			    ComponentName com = new ComponentName(pkgName, className);
			    PackageManager pm = context.getPackageManager();
			    pm.setComponentEnabledSetting(com,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			}
		}else if(Intent.ACTION_PACKAGE_REPLACED.equals(action))
		{
			
		}else if(Intent.ACTION_PACKAGE_ADDED.equals(action))
		{
			
		}
		// This runs for every action, including unrecognised ones, so nothing queued in this
		// process after `onReceive` gets to run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
