/*
 * Static helpers for a lock-screen theme package. They read a bundled id, locate the shared theme
 * folder on external storage, schedule a broadcast alarm, detect whether a locker or launcher app
 * is installed, and load preview images. shouldNotify ties several together: a notice is due only
 * when storage is mounted, no locker or launcher is found, and the NotificationInfo.txt marker
 * that writeNotificationInfo creates is absent. Preview loading first collects names, then tries
 * each name in assets/preview, assets and raw in turn.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class ThemeHelper {

	/**
	 * 获取唯一标识符
	 */
	public static String readUid(Context mContext) {
		InputStream is = mContext.getResources().openRawResource(R.raw.uid);
		byte[] buffer = new byte[64];
		int count;
		try {
			// A single read of at most 64 bytes; only the bytes actually read are kept, and
			// surrounding whitespace is trimmed.
			count = is.read(buffer);
			byte[] realBuffer = new byte[count];
			for (int i = 0; i < count; ++i) {
				realBuffer[i] = buffer[i];
			}
			String uid = new String(realBuffer);
			return uid.trim();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// When reading fails, the fixed id "200" is returned.
		return "200";
	}

	/**
	 * 获取主题包的路径
	 */
	public static String getThemePath() {
		final String status = Environment.getExternalStorageState();
		// Without mounted external storage there is no theme folder and null is returned;
		// shouldNotify checks for this.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			return Environment.getExternalStorageDirectory().getPath()
					+ "/GOLockerTheme/";
		}
		return null;
	}

	public static void scheduleAlarm(Context ctx, long when, String alarmStr) {
		try {
			AlarmManager alarmManager = (AlarmManager) ctx
					.getSystemService(Context.ALARM_SERVICE);
			long inTime = System.currentTimeMillis() + when;
			// The broadcast action is the package name with alarmStr appended, so a receiver must
			// register for that exact combined action.
			String alarmName = ctx.getApplicationInfo().packageName + alarmStr;
			Log.d("zfh", "action : " + alarmName);
			Intent broadCastIntent = new Intent(alarmName);
			// when is a delay in milliseconds from now, e.g. 3600000 fires an hour later. Request
			// code 1 and no flags mean a later call with the same action yields an equal
			// PendingIntent, and AlarmManager.set then replaces the earlier alarm instead of
			// adding one.
			PendingIntent pIntent = PendingIntent.getBroadcast(
					ctx.getApplicationContext(), 1, broadCastIntent, 0);
			alarmManager.set(AlarmManager.RTC_WAKEUP, inTime, pIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("zfh", "scheduleNext end");
	}

	public static boolean writeNotificationInfo(String fileFolder,
			Context mContext) {
		// The folder is created on demand, and the marker file is overwritten with the package
		// name bytes.
		File dirFile = new File(fileFolder);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(fileFolder, "NotificationInfo.txt");
		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(file);
			Log.d("zfh",
					"LauncherReceiver: "
							+ mContext.getApplicationInfo().packageName);
			fo.write(mContext.getApplicationInfo().packageName.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fo != null) fo.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// true is returned whatever happened during the write; failures only show in the printed
		// stack trace.
		return true;
	}

	public static boolean isLauncherPresent(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent("com.evrotia.goscreenlock.theme.filter");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		// Any activity answering the theme filter action, or either of the two named packages,
		// counts as present.
		return list.size() > 0
				|| isPackageInstalled("com.evrotia.goscreenlock", context)
				|| isPackageInstalled("com.sytadex.go.launker", context);
	}

	static boolean isPackageInstalled(String pckName, Context context) {
		try {
			// createPackageContext throws NameNotFoundException for a package that is not
			// installed, which this turns into false.
			context.createPackageContext(pckName, Context.CONTEXT_IGNORE_SECURITY);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// 未安装
		}
		return false;
	}

	public static boolean isLauncherExInstalled(Context context) {
		Intent intent = new Intent("com.sytadex.go.launcherex.MAIN");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// An activity for the MAIN action counts first; otherwise a home-screen activity from that
		// package is looked for.
		boolean isLauncherExInstalled = hasActivityFor(context, intent);
		if (!isLauncherExInstalled) {
			isLauncherExInstalled = hasHomeActivity(context,
					"com.sytadex.go.launcherex");
		}
		return isLauncherExInstalled;
	}

	private static boolean hasHomeActivity(Context context, String packageName) {
		boolean found = false;
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> ehList = pm.queryIntentActivities(intent, 0);
		final int length = ehList.size();
		for (int i = 0; i < length; i++) {
			ResolveInfo psInfo = ehList.get(i);
			if (psInfo != null && psInfo.activityInfo != null
					&& psInfo.activityInfo.packageName != null) {
				// contains matches by substring, so a package whose name includes the given one
				// also counts.
				if (psInfo.activityInfo.packageName.contains(packageName)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	private static boolean hasActivityFor(Context context, Intent intent) {
		boolean match = false;
		List<ResolveInfo> ehList = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		// Any entry carrying a package name is a match; an empty result gives false.
		if (ehList.size() > 0) {
			for (int i = 0; i < ehList.size(); i++) {
				ResolveInfo psInfo = ehList.get(i);
				if (psInfo != null && psInfo.activityInfo != null
						&& psInfo.activityInfo.packageName != null) {
					match = true;
					break;
				}
			}
		}

		return match;
	}

	public static boolean shouldNotify(Context mContext) {
		String fileFolder = getThemePath();
		Log.d("zfh", "path : " + fileFolder);
		// && short-circuits, so the launcher checks and the file path are only reached when
		// fileFolder is not null.
		boolean ret = (fileFolder != null && !ThemeHelper.isLauncherPresent(mContext))
				&& !ThemeHelper.isLauncherExInstalled(mContext)
				&& !(new File(fileFolder + "NotificationInfo.txt").exists());
		return ret;
	}

	/**
	 * 列出preview目录下的预览图文件
	 */
	private static ArrayList listPreviewNames(Context ctx){
		String[] names = null;
		try {
			AssetManager am = ctx.getAssets();
			// Names are listed from the assets preview folder first; if that gives nothing, the
			// detail_preview string array is used instead.
			names = am.list("preview");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (names == null || names.length == 0){
			try {
				int id = getResourceId(ctx, "array", "detail_preview");
				names = ctx.getResources().getStringArray(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ArrayList nameList = new ArrayList<String>();
		if (names != null && names.length > 0){
			for (int i = 0; i < names.length; i++) {
				// Only names containing preview are kept, whichever source they came from.
				if (names[i].contains("preview")){
					nameList.add(names[i]);
				}
			}
		}
		return nameList;
	}
	/**
	 * 根据名字获取Id
	 */
	private static int getResourceId(Context ctx, String folderName, String name){
		int resId = 0;
		try {
			// Looks up by the full name package:type/name; getIdentifier gives 0 when nothing
			// matches.
			resId = ctx.getResources().getIdentifier(ctx.getPackageName() + ":" + folderName + "/" + name, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}
	/**
	 * 打开raw文件输入流
	 */
	private static InputStream openRawStream(Context ctx, int resId){
		InputStream is = null;
		try {
			Resources res = ctx.getResources();
			is = res.openRawResource(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}
	/**
	 * 读取预览图
	 */
	private static Bitmap loadPreviewBitmap(Context ctx, String name){
		Bitmap bitmap = null;
		// assets中的资源名
		InputStream is = null;
		// assets/preview目录
		try {
			AssetManager am = ctx.getAssets();
			is = am.open("preview/" + name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// assets目录
		if (is == null){
			// Each source is tried only if the one before it failed to open.
			try {
				AssetManager am = ctx.getAssets();
				is = am.open(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// raw目录，raw不支持子目录
		if (is == null){
			// Raw resources are found by name without folders. An unknown name gives id 0,
			// openRawResource then throws inside openRawStream, and the stream stays null.
			int resId = getResourceId(ctx, "raw", name);
			is = openRawStream(ctx, resId);
		}
		// 获取bitmap资源
		if (is != null){
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeStream(is, null, opts);
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// The stream is closed whether or not decoding succeeded.
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	/**
	 * 读取所有预览图
	 */
	public static ArrayList loadPreviewBitmaps(Context ctx) {
		// Images that fail to load are left out, so the list can be shorter than the name list, or
		// empty.
		ArrayList list = new ArrayList<Bitmap>();
		ArrayList names = listPreviewNames(ctx);
		if (names != null && names.size() > 0){
			for (int i = 0; i < names.size(); i++) {
				Bitmap bitmap = loadPreviewBitmap(ctx, (String)names.get(i));
				if (bitmap != null){
					list.add(bitmap);
				}
			}
		}
		return list;
	}
}
