/*
 * Broadcast receiver that handles the first launcher-ad alarm by posting a notification that opens
 * ViewPageActivity on its launcher download page. It acts only when ThemeHelper gives a theme
 * path, neither launcher check succeeds, and NotificationInfo.txt is absent under that path. It
 * then writes notification info, schedules the second ad alarm, and kills its own process.
 */
package com.evrotia.goscreenlock.theme.living.getjar.guide;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.evrotia.goscreenlock.theme.living.getjar.R;
import com.evrotia.goscreenlock.theme.living.getjar.ThemeHelper;

import java.io.File;

public class LauncherReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = context.getApplicationInfo().packageName;
		// The expected action is prefixed with this app's package name, so a launcher_ad_first
		// action for another package name does not match.
		if (intent.getAction().equals(packageName + ".action.launcher_ad_first")) {
			String path = ThemeHelper.getThemePath();
			Log.d("zfh", "path : " + path);
			if (path != null) {
				if (!ThemeHelper.isLauncherPresent(context)
						&& !ThemeHelper.isLauncherExInstalled(context)
						&& !(new File(path + "NotificationInfo.txt")).exists()) {
					final String appName = context.getResources().getString(R.string.app_name);
					try {
						Intent msgIntent = new Intent(context, ViewPageActivity.class);
						// The extra value 1 tells ViewPageActivity to open in its
						// download-launcher mode.
						msgIntent.putExtra("type_download_launcher", 1);
						msgIntent.setFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_NEW_TASK);
						Log.d("zfh", "sendNotification start");
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, msgIntent, 0);
						Notification n = new Notification(R.drawable.icon, appName, System.currentTimeMillis());
						n.setLatestEventInfo(context, context.getResources().getString(R.string.app_name),
								context.getResources().getString(R.string.notification_content), pendingIntent);
						n.flags |= Notification.FLAG_AUTO_CANCEL;

						final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						nm.notify(1, n);
						Log.d("zfh", "sendNotification end");

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even if posting the notification threw, because the catch above only
					// prints the exception.
					ThemeHelper.writeNotificationInfo(path, context);
					// 10 * 24 * 3600 * 1000L = 864,000,000 ms, which is ten days; the L suffix
					// makes the final product a long.
					ThemeHelper.scheduleAlarm(context, 10 * 24 * 3600 * 1000L, ".action.launcher_ad_second");
					Process.killProcess(Process.myPid());
				}
			}
		}
	}

}
