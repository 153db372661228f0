/*
 * Static helpers that read device and network state from Android system services, settings and
 * build info. Each telephony read first checks READ_PHONE_STATE and falls back to a default
 * without it: no SIM, an empty phone number, or a carrier of 0/0. getSubscriberId falls back to
 * getAndroidId. getAndroidId in turn falls back to a random UUID saved in private shared
 * preferences, so repeated calls return the same id.
 */
package dialog.lib;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class PhoneUtils
{
	private static boolean hasPhoneStatePermission(Context context)
	{
		return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Only SIM_STATE_READY counts as true. Absent, locked or unknown states, or a missing
	 * permission, give false.
	 */
	public static boolean hasSimCard(Context context)
	{
		boolean result = false;

		if (hasPhoneStatePermission(context))
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getSimState())
			{
			case TelephonyManager.SIM_STATE_READY:
			{
				result = true;
				break;
			} //sim ok
			}
		}

		return result;
	}

	public static boolean isTablet(Context context)
	{
		// The size bits are compared as numbers, so both LARGE and XLARGE screens count as
		// tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isNook()
	{
		final String manufacturer = Build.BRAND;
		final String ro = System.getProperty("ro.nook.manufacturer");
		// True when either the build brand or that property matches the literal ignoring case. A
		// missing property is null and does not match.
		return (manufacturer != null && manufacturer.equalsIgnoreCase("nook")) ||
				(ro != null && ro.equalsIgnoreCase("nook"));
	}

	/**
	 * Returns "" without the permission or the service. Otherwise it returns whatever
	 * getLine1Number gives.
	 */
	public static String getPhoneNumber(Context context)
	{
		String phoneNumber = "";

		if (hasPhoneStatePermission(context))
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
			{
				phoneNumber = tm.getLine1Number();
			}
		}

		return phoneNumber;
	}

	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager connMgr =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		return ((networkInfo != null) && networkInfo.isConnected());
	}

	public static CarrierInfo getOperatorCode(Context context)
	{
		String simOperator = null;

		if (hasPhoneStatePermission(context))
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
			{
				simOperator = tm.getSimOperator();
			}
		}

		CarrierInfo carrierInfo = new CarrierInfo();
		// Only 5 or 6 characters are split: the first 3 become the MCC and the rest the MNC.
		// "310260" gives 310 and 260, and "26201" gives 262 and 1, because setMnc re-parses the
		// value and drops leading zeros. Other lengths keep 0/0.
		if (simOperator != null && simOperator.length() > 4 && simOperator.length() < 7)
		{
			carrierInfo.setMcc(new String(simOperator.substring(0, 3)));
			carrierInfo.setMnc(new String(simOperator.substring(3, simOperator.length())));
		}

		NoOpLogger.logDebug("Got mcc=" + carrierInfo.getMcc() + " mnc=" + carrierInfo.getMnc());

		return carrierInfo;
	}

	public static String getAndroidId(Context context)
	{
		// ANDROID_ID is used when it is non-empty. Otherwise the stored "uuid" is used, and only
		// when that is also empty is a new UUID generated and saved.
		String uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(uid))
		{
			SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
			uid = prefs.getString("uuid", null);
			if (TextUtils.isEmpty(uid))
			{
				uid = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("uuid", uid);
				PrefsUtils.save(editor);
			}
		}
		return uid;
	}

	public static String getSubscriberId(Context context)
	{
		String result = null;

		// The IMSI is read only when the SIM is ready. A null or empty value falls back to
		// getAndroidId.
		if (hasSimCard(context))
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
			{
				result = tm.getSubscriberId();
			}

			if (TextUtils.isEmpty(result))
			{
				result = getAndroidId(context);
			}
		}
		else
		{
			result = getAndroidId(context);
		}

		return result;
	}

	public static String getNetworkType(Context context)
	{
		// Reports "wifi" for every case except an active mobile network, including the case where
		// no network is active.
		String networkType = "wifi";
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null)
		{
			if (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE)
			{
				networkType = "mobile";
			}
		}
		return networkType;
	}

	public static boolean isAirplaneModeOn(Context context)
	{
		boolean isAirplaneModeOn = true;

		// Reads the airplane-mode flag, where 0 means off. API levels below 17 use System
		// settings, and later ones use Global settings.
		if (Build.VERSION.SDK_INT < 17)
		{
			isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
		else
		{
			isAirplaneModeOn = Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}

		return isAirplaneModeOn;
	}
}
