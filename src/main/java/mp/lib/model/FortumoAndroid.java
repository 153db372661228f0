/*
 * Serves as the object exposed to the widget page's JavaScript and reports the payment outcome
 * back to the activity. onSuccess copies price and credit details into the PaymentMessage and
 * MessageSource, saves the purchase, broadcasts the change and passes it to the activity. onFailed
 * and onClose cancel the payment instead. All three remove dialog 13 and post teardown to the UI
 * thread, because script-bridge calls arrive on a background thread. sendSms lets the page send a
 * text after several checks.
 */
package mp.lib.model;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.HashMap;

import mp.Analytics;
import mp.MpActivity;
import dialog.lib.CarrierInfo;
import dialog.lib.DatabaseHelper;
import dialog.lib.NoOpLogger;
import dialog.lib.PhoneUtils;
import dialog.lib.DebugLog;
import dialog.lib.SmsSender;

public class FortumoAndroid {
	private final MpActivity activity;
	final WebView webView;
	private final MessageSource order;
	private final PaymentMessage purchase;

	public FortumoAndroid(MpActivity activity, MessageSource order, PaymentMessage purchase, WebView webView) {
		this.activity = activity;
		this.order = order;
		this.purchase = purchase;
		this.webView = webView;
	}

	public void onSuccess(String id, String amount, String tc_total_price, String tc_currency, String credit_name) {
		NoOpLogger.logDebug("FortumoAndroid.onSuccess");

		final HashMap<String, String> purchaseInfo = new HashMap<String, String>();
		purchaseInfo.put("price", tc_total_price);
		purchaseInfo.put("currency", tc_currency);
		Analytics.logEvent("Widget payment succesful", purchaseInfo);

		NoOpLogger.logDebug("\tid: " + id);
		NoOpLogger.logDebug("\tamount: " + amount);
		NoOpLogger.logDebug("\tprice: " + tc_total_price);
		NoOpLogger.logDebug("\tcurrency: " + tc_currency);
		NoOpLogger.logDebug("\tcredit_name: " + credit_name);

		// Credit details apply only when a real name arrives and the amount is not "1". A
		// JavaScript undefined passed as a string becomes "undefined", and both that and amount
		// "1" leave the purchase as a plain one.
		if (!TextUtils.isEmpty(credit_name) && !"undefined".equals(credit_name) && !"1".equals(amount)) {
			order.setVirtualCreditSales(true);
			order.getPrice(0).setCreditName(credit_name);
			purchase.setCreditName(credit_name);
			purchase.setCreditAmount(amount);
		}

		purchase.setPriceCurrency(tc_currency);
		purchase.setPriceAmount(tc_total_price);
		purchase.setBillingStatus(2);
		// The purchase is saved before the broadcast and the activity callback, so both run after
		// the new status is stored.
		DatabaseHelper instance = DatabaseHelper.getInstance(activity.getApplicationContext());
		SQLiteDatabase db = instance.getDatabase();
		purchase.save(db);
		instance.close();
		purchase.broadcastStatusChange(activity);
		activity.removeDialog(13);
		activity.onPaymentProcessed(purchase);
		teardown();
	}

	public void onFailed() {
		NoOpLogger.logDebug("FortumoAndroid.onFailed");

		Analytics.logEvent("Widget payment failed");
		activity.removeDialog(13);
		teardown();
		activity.cancelPayment();
	}

	/**
	 * Returns true only when the message was handed to SmsSender. A null or empty number, a null
	 * text, a missing SEND_SMS permission or an mcc and mnc of "0" each log and return false.
	 * Empty text passes the check.
	 */
	public boolean sendSms(String phoneNumber, String text) {
		NoOpLogger.logDebug("FortumoAndroid.sendSms");
		boolean success = false;

		// parameter check
		if (phoneNumber == null || text == null || phoneNumber.length() == 0) {
			DebugLog.logError(String.format("Required parameters are empty"));

			// check permission
		} else if (activity.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
			DebugLog.logError(String.format("Required permission \"%s\" is NOT granted.", Manifest.permission.SEND_SMS));

			// check operator code
		} else {
			CarrierInfo cInfo = PhoneUtils.getOperatorCode(activity);
			if (cInfo.getMcc().equals("0") && cInfo.getMnc().equals("0")) {
				DebugLog.logWarning(String.format("Cannot send SMS. No mcc/mnc"));
			} else {
				SmsSender.sendSms(phoneNumber, text, null, null);
				success = true;
			}
		}
		return success;
	}

	public void onClose() {
		NoOpLogger.logDebug("FortumoAndroid.onClose");
		activity.removeDialog(13);
		teardown();
		activity.cancelPayment();
	}

	private void teardown() {
		NoOpLogger.logDebug("Widget downing tear.");
		// WebView and dialog teardown must run on the UI thread, while the bridge methods that
		// call this do not.
		activity.runOnUiThread(new TeardownTask(this));
	}
}
