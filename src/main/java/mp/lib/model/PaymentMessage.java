/*
 * Represents one payment request and its row in a local SQLite table named messages: builders fill
 * the package-visible fields, save inserts or updates the row, and the static queries turn rows
 * back into objects. Billing status starts at 0 and is set to 1 (NOTCONFIRMED), 2 (CONFIRMED) or 3
 * (BILLFAIL) by applyStatus, which treats 2 and 3 as final, or directly by setBillingStatus.
 * Opt-in status goes from 1 or 3 to 2 once onMoReceived sends the confirming SMS. The object also
 * derives five-digit codes from a hash of its fields and announces status changes as ordered
 * broadcasts.
 */
package mp.lib.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import mp.MpUtils;
import mp.PaymentResponse;
import dialog.lib.HashUtils;
import dialog.lib.PhoneUtils;
import dialog.lib.ProductNames;
import dialog.lib.DebugLog;
import dialog.lib.NoOpLogger;
import dialog.lib.SmsSender;

/**
 * Object representing a payment message.
 * 
 */
public class PaymentMessage {

	/**
	 * -1 means not yet inserted; isPersisted checks for it and save replaces it with the insert
	 * result.
	 */
	private long id = -1;
	String serviceId = null;
	String appId = null;
	String userId = null;
	String shortcode = null;
	String keyword = null;
	String pricecode = null;
	String product = null;
	String serviceName = null;
	private int billingStatus = 0;
	int optinStatus = 0;
	String optinKeyword = null;
	String optinShortcode = null;
	long createdAt = 0;
	private long updatedAt = 0;
	int productType = 0;
	String creditName;
	String creditAmount;
	String priceCurrency;
	String priceAmount;
	String optinMtpattern = null;
	String optinMopattern = null;
	String confirmPattern;
	String failedPattern;
	String sku = null;
	/**
	 * MessageBuilder never sets this. When it is empty, save and queryMessages substitute
	 * createdAt + "a" + id, e.g. "1000a7" for createdAt 1000 and id 7.
	 */
	private String requestId;
	double multiplier = 1.0;

	/**
	 * Guards lastBroadcastStatus so concurrent broadcastStatusChange calls on one object send a
	 * given status only once.
	 */
	private Object lock = new Object();
	/**
	 * -1 matches no billing status, so the first broadcast from an object always goes out.
	 */
	private int lastBroadcastStatus = -1;

	/** Used when calculating payment/reference code */
	public static final BigInteger modulus = new BigInteger("100000");

	/**
	 * Checks serviceId, appId and userId in that order and logs only the first one that is
	 * missing; all three must be non-empty for true.
	 */
	public boolean isValid() {
		boolean valid = true;

		if (TextUtils.isEmpty(serviceId)) {
			DebugLog.logError("serviceId missing from Message");
			valid = false;
		} else if (TextUtils.isEmpty(appId)) {
			DebugLog.logError("inAppSecret missing from Message");
			valid = false;
		} else if (TextUtils.isEmpty(userId)) {
			DebugLog.logError("userId missing from Message");
			valid = false;
		}

		return valid;
	}

	public long getId() {
		return id;
	}

	public String getShortcode() {
		return shortcode;
	}

	public String getProduct() {
		return product;
	}

	public int getBillingStatus() {
		return billingStatus;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getPricecode() {
		return pricecode;
	}

	public String getUserId() {
		return userId;
	}

	public String getAppId() {
		return appId;
	}

	public int getOptinStatus() {
		return optinStatus;
	}

	public String getOptinMtpattern() {
		return optinMtpattern;
	}

	public String getRequestId() {
		return requestId;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public String getCreditName() {
		return creditName;
	}

	public String getCreditAmount() {
		return creditAmount;
	}

	public String getPriceCurrency() {
		return priceCurrency;
	}

	public String getPriceAmount() {
		return priceAmount;
	}

	public String toSummary() {
		return toSummaryWithSuffix(null);
	}

	/**
	 * Joins keyword, serviceId, userId, sku, product, request id and pricecode with spaces,
	 * printing "null" for an empty sku or product. A multiplier other than 1.0 adds " m" and the
	 * multiplier as a whole percentage, and a suffix adds "C" plus the suffix. So multiplier 1.5
	 * with suffix "X" ends in " m150CX", multiplier 1.0 with "X" ends in " CX", and 1.0 with no
	 * suffix adds nothing.
	 */
	public String toSummaryWithSuffix(String suffix) {
		StringBuilder s = new StringBuilder();
		s.append(keyword).append(" ").append(serviceId).append(" ")
				.append(userId).append(" ")
				.append(TextUtils.isEmpty(sku) ? "null" : sku).append(" ")
				.append(TextUtils.isEmpty(product) ? "null" : product)
				.append(" ").append(this.getRequestId()).append(" ")
				.append(this.getPricecode());
		if (multiplier != 1.0) {
			s.append(" m").append(Math.round(multiplier * 100));
		} else if (suffix != null) {
			s.append(" ");
		}
		if (suffix != null) {
			s.append("C").append(suffix);
		}
		return s.toString();
	}

	/** Returns list of payments (CONFIRMED and NOTCONFIRMED). */
	public static List loadPendingBilling(SQLiteDatabase db) {
		// Rows without a price are left out; NOTCONFIRMED (1) and CONFIRMED (2) rows are both
		// returned, newest first.
		String selection = "price_amount IS NOT NULL" + " AND "
				+ "(billing_status = ?" + " OR " + "billing_status = ?)";
		String[] selectionArgs = { String.valueOf(2), String.valueOf(1) };
		return queryMessages(db, selection, selectionArgs, "created_at DESC");
	}

	/** Returns list of NOTCONFIRMED payments. */
	public static List loadNotConfirmed(SQLiteDatabase db) {
		return queryMessages(db, "billing_status = ?",
				new String[] { String.valueOf(1) }, null);
	}

	/**
	 * Queries CONFIRMED message based on product and serviceId, falling back
	 * to a NOTCONFIRMED one.
	 */
	public static PaymentMessage findByServiceAndProduct(SQLiteDatabase db,
			String serviceId, String product) {
		PaymentMessage m = null;
		// Uses the same normalization that withProduct applies when storing product, so a raw SKU
		// passed here can still match.
		String sku = ProductNames.normalize(product);

		// Only product_type 1 rows for this service are read, oldest first.
		List list = queryMessages(
				db,
				"product = ? AND product_type = ?"
						+ " AND service_id = ?",
				new String[] {
						sku, String.valueOf(1),
						serviceId }, "created_at");
		// A CONFIRMED row wins over any NOTCONFIRMED one, and among rows with the same status the
		// oldest is taken. Rows with any other status are ignored, so a product with only BILLFAIL
		// rows yields null.
		if (list.size() > 0) {
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				PaymentMessage message = (PaymentMessage) iterator.next();
				if (message.getBillingStatus() == 2) {
					return message;
				}
			}
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				PaymentMessage message = (PaymentMessage) iterator.next();
				if (message.getBillingStatus() == 1) {
					return message;
				}
			}
		}
		return m;
	}

	public static PaymentMessage findById(SQLiteDatabase db, long id) {
		PaymentMessage m = null;
		List list = queryMessages(db, "id = ?", new String[] { String
				.valueOf(id) }, null);
		if (list.size() > 0) {
			m = (PaymentMessage) list.get(0);
		}
		return m;
	}

	private static List queryMessages(SQLiteDatabase db, String selection,
			String[] selectionArgs, String order) {
		// A closed database gives an empty list, which callers cannot tell apart from no matches.
		if (!db.isOpen()) {
			return Collections.emptyList();
		}

		List<PaymentMessage> result = new ArrayList<PaymentMessage>();

		String[] projection = { "id", "service_id", "app_id", "user_id",
				"shortcode", "keyword", "pricecode", "product", "service_name",
				"billing_status", "optin_status", "optin_keyword",
				"optin_mtpattern", "optin_mopattern", "optin_shortcode",
				"created_at", "updated_at", "product_type", "credit_name",
				"credit_amount", "price_currency", "price_amount",
				"confirm_pattern", "failed_pattern", "sku", "request_id" };

		Cursor c;
		try {

			// Values are bound through selectionArgs rather than pasted into the selection text.
			c = db.query("messages", projection, selection, selectionArgs,
					null, null, order);

			if (c != null) {
				while (c.moveToNext()) {
					PaymentMessage m = new PaymentMessage();
					m.id = c.getLong(c.getColumnIndexOrThrow("id"));
					m.serviceId = c.getString(c
							.getColumnIndexOrThrow("service_id"));
					m.appId = c.getString(c.getColumnIndexOrThrow("app_id"));
					m.userId = c.getString(c.getColumnIndexOrThrow("user_id"));
					m.shortcode = c.getString(c
							.getColumnIndexOrThrow("shortcode"));
					m.keyword = c.getString(c.getColumnIndexOrThrow("keyword"));
					m.pricecode = c.getString(c
							.getColumnIndexOrThrow("pricecode"));
					m.product = c.getString(c.getColumnIndexOrThrow("product"));
					m.serviceName = c.getString(c
							.getColumnIndexOrThrow("service_name"));
					m.billingStatus = c.getInt(c
							.getColumnIndexOrThrow("billing_status"));
					m.optinStatus = c.getInt(c
							.getColumnIndexOrThrow("optin_status"));
					m.optinKeyword = c.getString(c
							.getColumnIndexOrThrow("optin_keyword"));
					m.optinMtpattern = c.getString(c
							.getColumnIndexOrThrow("optin_mtpattern"));
					m.optinMopattern = c.getString(c
							.getColumnIndexOrThrow("optin_mopattern"));
					m.optinShortcode = c.getString(c
							.getColumnIndexOrThrow("optin_shortcode"));
					m.createdAt = c.getLong(c.getColumnIndexOrThrow("created_at"));
					m.updatedAt = c.getLong(c.getColumnIndexOrThrow("updated_at"));
					m.productType = c.getInt(c
							.getColumnIndexOrThrow("product_type"));
					m.creditName = c.getString(c
							.getColumnIndexOrThrow("credit_name"));
					m.creditAmount = c.getString(c
							.getColumnIndexOrThrow("credit_amount"));
					m.priceCurrency = c.getString(c
							.getColumnIndexOrThrow("price_currency"));
					m.priceAmount = c.getString(c
							.getColumnIndexOrThrow("price_amount"));
					m.confirmPattern = c.getString(c
							.getColumnIndexOrThrow("confirm_pattern"));
					m.failedPattern = c.getString(c
							.getColumnIndexOrThrow("failed_pattern"));
					m.sku = c.getString(c.getColumnIndexOrThrow("sku"));
					m.requestId = c.getString(c
							.getColumnIndexOrThrow("request_id"));
					// Uses the same fallback as save, so a message keeps the same request id
					// before and after a reload even though save never writes the fallback to the
					// row.
					if(TextUtils.isEmpty(m.requestId)) {
						m.requestId = m.createdAt + "a" + m.id;
					}
					result.add(m);
				}
				c.close();
			}

		} catch (IllegalArgumentException e) {
			// getColumnIndexOrThrow throws IllegalArgumentException for a missing column; rows
			// read before that point are still returned.
			NoOpLogger
					.logWarning("Error when reading message data from local db. (IllegalArgumentException)");
		}

		return result;
	}

	public boolean isPersisted() {
		return id != -1;
	}

	/** Inserts new or updates existing one (depending if message is new). */
	public boolean save(SQLiteDatabase db) {

		// A closed database returns false and leaves id untouched.
		if (!db.isOpen()) {
			NoOpLogger.logWarning("db not open!");
			return false;
		}

		// A message that already has an id is updated instead, so repeated save calls never insert
		// the same message twice.
		if (isPersisted()) {
			return update(db);
		} else {
			NoOpLogger.logDebug("Persisting message object to db");

			ContentValues values = new ContentValues();
			values.put("service_id", serviceId);
			values.put("app_id", appId);
			values.put("user_id", userId);
			values.put("shortcode", shortcode);
			values.put("keyword", keyword);
			values.put("pricecode", pricecode);
			values.put("product", product);
			values.put("service_name", serviceName);
			values.put("billing_status", billingStatus);
			values.put("optin_status", optinStatus);
			values.put("optin_keyword", optinKeyword);
			values.put("optin_shortcode", optinShortcode);
			values.put("optin_mtpattern", optinMtpattern);
			values.put("optin_mopattern", optinMopattern);
			values.put("created_at", createdAt);
			// updatedAt is stamped on every write, while createdAt keeps the builder's value.
			updatedAt = System.currentTimeMillis();
			values.put("updated_at", updatedAt);
			values.put("product_type", productType);
			values.put("credit_name", creditName);
			values.put("credit_amount", creditAmount);
			values.put("price_currency", priceCurrency);
			values.put("price_amount", priceAmount);
			values.put("confirm_pattern", confirmPattern);
			values.put("failed_pattern", failedPattern);
			values.put("sku", sku);
			values.put("request_id", requestId);

			// SQLiteDatabase.insert returns -1 on failure, which leaves isPersisted false and
			// makes save return false.
			id = db.insert("messages", null, values);

			// The fallback needs the new id, so it is computed only after the insert; the row
			// itself keeps its empty request_id.
			if(TextUtils.isEmpty(requestId)) {
				requestId = createdAt + "a" + id;
			}
			
			return isPersisted();
		}
	}

	/** Updates an existing message */
	public boolean update(SQLiteDatabase db) {
		int count = 0;

		if (db.isOpen()) {
			NoOpLogger.logDebug("Updating message object in db");

			ContentValues values = new ContentValues();
			values.put("service_id", serviceId);
			values.put("app_id", appId);
			values.put("user_id", userId);
			values.put("shortcode", shortcode);
			values.put("keyword", keyword);
			values.put("pricecode", pricecode);
			values.put("product", product);
			values.put("service_name", serviceName);
			values.put("billing_status", billingStatus);
			values.put("optin_status", optinStatus);
			values.put("optin_keyword", optinKeyword);
			values.put("optin_shortcode", optinShortcode);
			values.put("optin_mtpattern", optinMtpattern);
			values.put("optin_mopattern", optinMopattern);
			values.put("created_at", createdAt);
			updatedAt = System.currentTimeMillis();
			values.put("updated_at", updatedAt);
			values.put("product_type", productType);
			values.put("credit_name", creditName);
			values.put("credit_amount", creditAmount);
			values.put("price_currency", priceCurrency);
			values.put("price_amount", priceAmount);
			values.put("confirm_pattern", confirmPattern);
			values.put("failed_pattern", failedPattern);
			values.put("sku", sku);
			values.put("request_id", requestId);

			// count stays 0 when the database is closed or no row has this id, which includes an
			// unsaved message whose id is -1.
			count = db.update("messages", values, "id = ? ", new String[] { String
					.valueOf(id) });
			NoOpLogger.logDebug("Updated message object in db");
		}

		return count > 0;
	}

	/**
	 * Called when MO is received and the MO might be confirmed.
	 * 
	 * @param messageText
	 *            MO message text
	 */
	public void onMoReceived(String messageText) {
		// Runs only while opt-in is pending (1 or 3); once the status is 2, further calls do
		// nothing. The new status is not saved here, so the caller must save the message.
		if (optinStatus == 1 || optinStatus == 3) {
			String keyword = optinKeyword;

			// first try to extract the stored pattern
			if (!TextUtils.isEmpty(optinMopattern)) {
				// If the stored MO pattern matches, the whole matched text replaces the stored
				// opt-in keyword as the SMS body; a bad pattern or no match keeps the stored
				// keyword.
				try {
					Pattern p = Pattern.compile(optinMopattern);
					Matcher m = p.matcher(messageText);
					if (m.find()) {
						keyword = m.group();
						NoOpLogger.logDebug("Mo pattern matched! Keyword: "
								+ keyword);
					}
				} catch (PatternSyntaxException e) {
					NoOpLogger.logWarning("Can't compile pattern "
							+ optinMopattern);
				} catch (Exception ex) {
					NoOpLogger.logError(
							"Unexpected exception while matching pattern.", ex);
				}
			}

			// and finally confirm opt-in
			NoOpLogger
					.logDebug("Sending " + keyword + " to " + optinShortcode);
			SmsSender.sendSms(optinShortcode, keyword, null, null);
			// Set as soon as sendSms returns, with no check of the send result.
			optinStatus = 2;
		}
	}

	public boolean applyStatus(String status) {
		// CONFIRMED (2) and BILLFAIL (3) are final: once either is reached, any string returns
		// false and nothing changes. Matching ignores case, so "confirmed" works, and an unknown
		// string also returns false. setBillingStatus skips this check.
		if (billingStatus == 2 || billingStatus == 3) {
			return false;
		} else if (status.equalsIgnoreCase("CONFIRMED")) {
			billingStatus = 2;
		} else if (status.equalsIgnoreCase("BILLFAIL")) {
			billingStatus = 3;
		} else if (status.equalsIgnoreCase("NOTCONFIRMED")) {
			billingStatus = 1;

		} else {
			return false;
		}

		return true;
	}

	/**
	 * Broadcasts status change of the payment, to interested external
	 * applications.
	 * 
	 * @param ctx
	 *            - appliction context
	 */
	public void broadcastStatusChange(Context ctx) {

		if (MpUtils.isPaymentBroadcastEnabled(ctx)) {
			synchronized (lock) {
				// Repeated calls after a single status change send only one broadcast from this
				// object.
				if (lastBroadcastStatus == billingStatus) {
					return;
				}

				// Receivers must hold the permission name stored in the app's shared preferences.
				SharedPreferences prefs = ctx.getSharedPreferences(
						"com.fortumo.android.PREFS", 0);
				String broadcastPermission = prefs.getString(
						"broadcast_permission", "");

				Intent i = new Intent("mp.info.PAYMENT_STATUS_CHANGED");
				Bundle extras = new Bundle();
				extras.putInt("billing_status", billingStatus);
				extras.putString("service_id", serviceId);
				extras.putString("product_name", product);
				extras.putString("credit_amount", creditAmount);
				extras.putString("credit_name", creditName);
				extras.putString("message_id", String.valueOf(id));
				extras
						.putString("payment_code",
								getRequestId());
				extras.putString("price_amount",
						priceAmount);
				extras.putString("price_currency",
						priceCurrency);
				extras.putString("user_id", userId);
				i.putExtras(extras);

				ctx.sendOrderedBroadcast(i, broadcastPermission);
				// Recorded only after sending and inside the lock, so a throw from
				// sendOrderedBroadcast leaves the status free to be sent again.
				lastBroadcastStatus = billingStatus;
			}
		} else {
			NoOpLogger.logError("Broadcasts is disabled.");
		}
	}

	/**
	 * Sends out broadcast for the given parameters.
	 */
	public static void broadcastStatusFor(Context ctx, int billingStatus,
			String serviceId, String product) {
		// Sends the same action without a message object: message_id is "-1", user_id is the
		// device subscriber id, credit, price and payment code extras are left out, and there is
		// no duplicate check.
		if (MpUtils.isPaymentBroadcastEnabled(ctx)) {
			SharedPreferences prefs = ctx.getSharedPreferences(
					"com.fortumo.android.PREFS", 0);
			String broadcastPermission = prefs.getString("broadcast_permission",
					"");

			Intent i = new Intent("mp.info.PAYMENT_STATUS_CHANGED");
			Bundle extras = new Bundle();
			extras.putInt("billing_status", billingStatus);
			extras.putString("service_id", serviceId);
			extras.putString("product_name", product);
			extras.putString("message_id", String.valueOf(-1));
			extras
					.putString("user_id", PhoneUtils
							.getSubscriberId(ctx));
			i.putExtras(extras);
			ctx.sendOrderedBroadcast(i, broadcastPermission);
		} else {
			NoOpLogger.logError("Broadcasts is disabled.");
		}
	}

	public String getPaymentCode() {
		// Hashes serviceId, userId, request id and appId joined together, reads the hash as a
		// hexadecimal number, takes it modulo 100000 and left-pads it with zeros to five digits,
		// so a remainder of 42 gives "00042". The same fields always give the same code, and
		// rebuild stores it for confirm to match.
		BigInteger code = new BigInteger(HashUtils.hash(serviceId + userId
				+ this.getRequestId() + appId), 16).mod(
				modulus);
		String val = code.toString(10);
		while (val.length() < 5) {
			val = "0" + val;
		}
		return val;
	}

	public String getReferenceCode() {
		// Same scheme with pricecode added to the hashed text and an "e" prefix, e.g. "e00042";
		// rebuild stores it for fail to match.
		BigInteger code = new BigInteger(HashUtils.hash(serviceId + userId
				+ this.getRequestId() + pricecode + appId), 16).mod(modulus);
		String val = code.toString(10);
		while (val.length() < 5) {
			val = "0" + val;
		}
		return "e" + val;
	}

	public PaymentResponse toResponse() {
		return new PaymentResponse(this);
	}

	public String getConfirmPattern() {
		return confirmPattern;
	}

	public String getFailedPattern() {
		return failedPattern;
	}

	public String getSku() {
		return sku;
	}

	public double getMultiplier() {
		return multiplier;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Sets any value directly, bypassing the final-state rule in applyStatus.
	 */
	public void setBillingStatus(int billingStatus) {
		this.billingStatus = billingStatus;
	}

	protected void setCreditName(String creditName) {
		this.creditName = creditName;
	}

	protected void setCreditAmount(String creditAmount) {
		this.creditAmount = creditAmount;
	}

	public void setPriceCurrency(String priceCurrency) {
		this.priceCurrency = priceCurrency;
	}

	public void setPriceAmount(String priceAmount) {
		this.priceAmount = priceAmount;
	}
}
