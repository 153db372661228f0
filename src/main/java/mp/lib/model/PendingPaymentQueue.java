/*
 * Keeps a snapshot of NOTCONFIRMED payments in shared preferences so that incoming texts can be
 * matched against codes and patterns without a database query. rebuild writes a count plus, for
 * each pending row at position i, its id, payment code, reference code, opt-in MT pattern, confirm
 * pattern and failed pattern under keys such as "id0" and "confirm0". The getters return these as
 * arrays. confirm, fail and recordOptin find the matching position, load that message by id and
 * update its row; none of them changes the snapshot, and only rebuild rewrites it.
 */
package mp.lib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

import dialog.lib.DatabaseHelper;
import dialog.lib.PrefsUtils;
import dialog.lib.NoOpLogger;

/**
 * Provides useful API to the pending payments.
 */
public class PendingPaymentQueue {

	private Context context;

	public PendingPaymentQueue(Context ctx) {
		context = ctx;
	}

	/**
	 * Count written by the last rebuild, or 0 if rebuild has never run.
	 */
	public int getPendingCount() {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.fortumo.android.PREFS_PENDING", 0);
		return prefs.getInt("count", 0);
	}

	public String[] getConfirmations() {
		return readStrings("confirm");
	}

	public String[] getErrors() {
		return readStrings("error");
	}

	public String[] getConfirmPatterns() {
		return readStrings("confirm_pattern");
	}

	public String[] getFailedPatterns() {
		return readStrings("failed_pattern");
	}

	public String[] getOptins() {
		return readStrings("optin");
	}

	/**
	 * Matches the text by plain string equality against the stored opt-in MT patterns, not as a
	 * regular expression, then sends the opt-in SMS through onMoReceived and saves the new opt-in
	 * status.
	 */
	public void recordOptin(String optin, String moText) {
		PaymentMessage m = findPending(optin, "optin");
		m.onMoReceived(moText);
		SQLiteDatabase db = DatabaseHelper
				.getInstance(context.getApplicationContext()).getDatabase();
		m.save(db);
		DatabaseHelper.getInstance(
				context).close();
	}

	/**
	 * The text must equal a stored payment code exactly; the message is then set to CONFIRMED (2)
	 * whatever its current status.
	 */
	public void confirm(String confirm) {
		updateStatus(findPending(confirm, "confirm"), 2);
	}

	/**
	 * Matches a stored reference code and sets BILLFAIL (3) the same way.
	 */
	public void fail(String error) {
		updateStatus(findPending(error, "error"), 3);
	}

	public PaymentMessage[] loadPending() {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.fortumo.android.PREFS_PENDING", 0);

		int count = prefs.getInt("count", 0);
		PaymentMessage pending[] = new PaymentMessage[count];
		if (count > 0) {
			SQLiteDatabase db = DatabaseHelper
					.getInstance(context.getApplicationContext()).getDatabase();
			for (int i = 0; i < pending.length; i++) {
				// An entry is null when its id key is missing (read as -1) or its row no longer
				// exists.
				pending[i] = PaymentMessage.findById(db, prefs.getLong("id" + i,
						-1));
			}
			DatabaseHelper.getInstance(
					context).close();
		}
		return pending;
	}

	/**
	 * Rebuilds internal list of pending payments (based on DB).
	 */
	public void rebuild() {
		SQLiteDatabase db = DatabaseHelper
				.getInstance(context.getApplicationContext()).getDatabase();
		// Only billing status 1 rows are included; CONFIRMED rows, which loadPendingBilling would
		// also return, are not.
		List pending = PaymentMessage.loadNotConfirmed(db);
		NoOpLogger.logDebug("Rebuilding PendingPaymentQueue - "
				+ pending.size() + " payments pending.");
		DatabaseHelper.getInstance(context.getApplicationContext())
				.close();

		SharedPreferences prefs = context.getSharedPreferences(
				"com.fortumo.android.PREFS_PENDING", 0);
		SharedPreferences.Editor e = prefs.edit();
		// Clearing first removes keys left from a longer earlier list, such as confirm4 when the
		// count drops from five to three.
		e.clear();
		e.putInt("count", pending.size());

		for (int i = 0; i < pending.size(); i++) {
			PaymentMessage m = (PaymentMessage) pending.get(i);
			e.putLong("id" + i, m.getId());
			e.putString("confirm" + i, m.getPaymentCode());
			e.putString("error" + i, m.getReferenceCode());
			e.putString("optin" + i, m.getOptinMtpattern());
			e.putString("confirm_pattern" + i, m.getConfirmPattern());
			e.putString("failed_pattern" + i, m.getFailedPattern());
		}
		PrefsUtils.save(e);
	}

	private String[] readStrings(String prefix) {
		SharedPreferences prefs = context
				.getSharedPreferences("com.fortumo.android.PREFS_PENDING", Context.MODE_PRIVATE);
		// An entry is null where no value is stored, for example a payment with no opt-in pattern.
		String result[] = new String[prefs.getInt("count", 0)];
		for (int i = 0; i < result.length; i++) {
			result[i] = prefs.getString(prefix + i, null);
		}
		return result;
	}

	private void updateStatus(PaymentMessage p, int status) {
		// A null message, meaning no match was found, does nothing.
		if (p != null) {
			NoOpLogger.logDebug("Payment #" + p.getId() + " status changed to "
					+ status);
			SQLiteDatabase db = DatabaseHelper
					.getInstance(context.getApplicationContext()).getDatabase();
			// Goes through setBillingStatus, so the status is written even if it was already
			// final, then saved before the broadcast.
			p.setBillingStatus(status);
			p.save(db);
			p.broadcastStatusChange(context);
			DatabaseHelper
					.getInstance(context.getApplicationContext())
					.close();
		}
	}

	private PaymentMessage findPending(String key, String prefix) {
		PaymentMessage p = null;
		if (!TextUtils.isEmpty(key)) {
			String keys[] = readStrings(prefix);
			int i;
			// Stops at the first position whose stored string equals the key; i equal to
			// keys.length means no match and leaves p null. A null or empty key is never searched.
			for (i = 0; i < keys.length && !key.equals(keys[i]); i++)
				;
			if (i < keys.length) {
				SharedPreferences prefs = context.getSharedPreferences(
						"com.fortumo.android.PREFS_PENDING", 0);
				long id = prefs.getLong("id" + i, -1);
				SQLiteDatabase db = DatabaseHelper
						.getInstance(context.getApplicationContext())
						.getDatabase();
				p = PaymentMessage.findById(db, id);
				DatabaseHelper.getInstance(
						context).close();
			}
		}
		return p;
	}
}
