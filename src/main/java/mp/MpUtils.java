package mp;

import android.content.Context;
import android.text.TextUtils;

import dialog.lib.PrefsUtils;

/**
 * The app's switch for the payment status broadcast (mp.info.PAYMENT_STATUS_CHANGED): the app
 * turns it on with the permission its receivers hold, and the library sends the broadcast, and
 * settles payments from incoming SMS, only while it is on.
 */
public final class MpUtils {
	/**
	 * The stored permission is the switch itself. Saving null or an empty string turns the
	 * broadcast off.
	 */
	public static void enablePaymentBroadcast(Context context, String permission) {
		PrefsUtils.save(context.getSharedPreferences("com.fortumo.android.PREFS", 0).edit()
				.putString("broadcast_permission", permission));
	}

	public static boolean isPaymentBroadcastEnabled(Context context) {
		// Null and empty both read as off.
		return !TextUtils.isEmpty(context.getSharedPreferences("com.fortumo.android.PREFS", 0)
				.getString("broadcast_permission", null));
	}
}
