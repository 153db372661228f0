/*
 * Stores purchase and reward state in several named SharedPreferences files, opening the file
 * afresh on every call. The reward offer's flag, product id and price share one file: saveRewards
 * writes all three, clearRewards removes them, and getRewardsProdId returns an id only while the
 * flag is set. Transaction id, gold count and paying status each have their own file. Their save
 * methods report false, and their getters return a default, when the context is null. isThemePaid
 * reads paid status from another installed package's preferences rather than this app's.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class PrefStore {
	private volatile boolean loaded = false;
	private Object lock = new Object();
	private Context context = null;

	public PrefStore(Context context) {
		this.context = context;
	}

	/**
	 * Writes the flag, id and price in a single commit, the same three keys clearRewards removes.
	 */
	public final void saveRewards(String prodId, int price) {
		SharedPreferences sp = context.getSharedPreferences("getjar",
				Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("key_show_rewards", true);
		edit.putString("key_show_rewards_prod_id", prodId);
		edit.putInt("key_show_rewards_price", price);
		edit.commit();
	}

	public final void clearRewards() {
		SharedPreferences sp = context.getSharedPreferences("getjar",
				Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor edit = sp.edit();
		edit.remove("key_show_rewards");
		edit.remove("key_show_rewards_prod_id");
		edit.remove("key_show_rewards_price");
		edit.commit();
	}

	/**
	 * Reads the price whether or not the flag is set, and returns 0 when none was saved.
	 */
	public final int getRewardsPrice() {
		SharedPreferences sp = context.getSharedPreferences("getjar",
				Context.MODE_WORLD_READABLE);
		return sp.getInt("key_show_rewards_price", 0);
	}

	public final String getRewardsProdId() {
		SharedPreferences sp = context.getSharedPreferences("getjar",
				Context.MODE_WORLD_READABLE);
		// Without the flag this returns null; with the flag but no stored id it returns an empty
		// string.
		if (sp.getBoolean("key_show_rewards", false)) {
			return sp.getString("key_show_rewards_prod_id", "");
		}
		return null;
	}

	/**
	 * Uses the preferences file named after the package, the same file and key that
	 * RewardsController.setPurchased writes.
	 */
	public final void markPurchased() {
		SharedPreferences prefs = this.context.getSharedPreferences(
				this.context.getPackageName(), Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("purchased", true);
		editor.commit();
	}

	public final boolean saveLatestTransactionId(String transactionId) {
		boolean isSuccess = false;
		if (this.context != null) {
			SharedPreferences sp = this.context.getSharedPreferences(
					"transaction", Context.MODE_WORLD_READABLE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("latesttransactionid", transactionId);
			edit.commit();
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Returns an empty string when nothing was saved, and null only when the context is null.
	 */
	public final String getLatestTransactionId() {
		if (this.context != null) {
			SharedPreferences sp = this.context.getSharedPreferences(
					"transaction", Context.MODE_WORLD_READABLE);
			return sp.getString("latesttransactionid", "");
		}
		return null;
	}

	public final boolean saveGoldNum(int goldNum) {
		boolean isSuccess = false;
		if (this.context != null) {
			SharedPreferences sp = this.context.getSharedPreferences(
					"gold_save", Context.MODE_WORLD_READABLE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putInt("gold_num", goldNum);
			edit.commit();
			isSuccess = true;
		}
		return isSuccess;
	}

	public final int getGoldNum() {
		if (this.context != null) {
			SharedPreferences sp = this.context.getSharedPreferences(
					"gold_save", Context.MODE_WORLD_READABLE);
			return sp.getInt("gold_num", 0);
		}
		return 0;
	}

	/**
	 * The status only ever moves to 1; nothing in this class resets it, and getPayingStatus reads
	 * 0 until this runs.
	 */
	public final boolean savePayingStatus() {
		boolean isSuccess = false;
		if (this.context != null) {
			SharedPreferences sp = this.context.getSharedPreferences(
					"paying_status", Context.MODE_WORLD_READABLE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putInt("paying_status_num", 1);
			edit.commit();
			isSuccess = true;
		}
		return isSuccess;
	}

	public final int getPayingStatus() {
		if (this.context != null) {
			SharedPreferences sp = this.context.getSharedPreferences(
					"paying_status", Context.MODE_WORLD_READABLE);
			return sp.getInt("paying_status_num", 0);
		}
		return 0;
	}

	/**
	 * loaded is volatile, and both accessors also go through lock.
	 */
	protected final boolean isLoaded() {
		synchronized (this.lock) {
			return this.loaded;
		}
	}

	protected final void setLoaded(boolean loaded) {
		synchronized (this.lock) {
			this.loaded = loaded;
		}
	}

	/**
	 * Returns true only if the other package's file holds either of two derived keys and lacks the
	 * "is_not_inclue_locker" entry; a package that cannot be opened gives false.
	 */
	public final boolean isThemePaid(String id) {
		boolean serviceConfigProduct = false;
		boolean actualProduct = false;
		SharedPreferences serviceSp = null;

		// Both lookup keys are fixed level names run through XorCipher.encrypt with id, so they
		// change with the theme id.
		String key_service = XorCipher.encrypt("theme_customer_level_1", id);
		Context context = getPackageContext(this.context, "com.sytadex.go.launcherex");

		// The paid status is stored in the launcher's preferences
		if (context != null) {
			serviceSp = context.getSharedPreferences(
					"theme_paid_status", Context.MODE_WORLD_READABLE);
			String actualProductCode = serviceSp.getString(key_service, null);

			if (actualProductCode != null) {
				actualProduct = true;
			} else {
				String serviceLake = serviceSp.getString(
						XorCipher.encrypt("theme_customer_level_2", id), null);
				if (serviceLake != null) {
					actualProduct = true;
				} else {
					actualProduct = false;
				}
			}
		}

		// serviceSp is non-null here, because actualProduct can become true only after serviceSp
		// was assigned.
		if (actualProduct) {
			serviceConfigProduct = serviceSp.getString("is_not_inclue_locker",
					null) == null;
		} else {
			serviceConfigProduct = actualProduct;
		}
		return serviceConfigProduct;
	}

	/**
	 * Returns null for a null context, a null or empty package name, or a package that is not
	 * installed; the last case also prints the stack trace.
	 */
	private static Context getPackageContext(Context context,
			String sourcePackage) {
		Context packageContext = null;
		if ((context == null) || (sourcePackage == null)
				|| ("".equals(sourcePackage))) {
			return null;
		}

		try {
			packageContext = context.createPackageContext(sourcePackage, 3);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageContext;
	}
}
