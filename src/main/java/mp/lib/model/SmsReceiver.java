/*
 * Checks each incoming SMS against every payment still awaiting confirmation. For each message
 * part with a body and each pending payment with billing status 1, it tests in order for a
 * confirmation, an opt-in text and a failure notice. Confirmation and failure save the new status,
 * remove the payment from the shared pendingPayments list and release the processor's waiter. An
 * opt-in only forwards the body to the payment. A failure also locks the cached XML and bundle for
 * that service.
 */
package mp.lib.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import mp.Analytics;
import dialog.lib.NoOpLogger;
import dialog.lib.PhoneUtils;
import dialog.lib.DebugLog;

class SmsReceiver extends BroadcastReceiver {
	final SmsMessageProcessor helper;

	SmsReceiver(SmsMessageProcessor helper) {
		this.helper = helper;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NoOpLogger.logDebug("SmSMessageProcessor : onReceive");
		try {
			// A snapshot is iterated so that removals from the shared list below cannot disturb
			// the loop.
			List<PaymentMessage> list = new LinkedList<PaymentMessage>();

			synchronized (BasePaymentProcessor.pendingPayments) {
				list.addAll(BasePaymentProcessor.pendingPayments);
			}
			// pdus holds one raw byte array per message part, and each part is checked on its own.
			Object[] smsExtra = (Object[]) intent.getExtras().get("pdus");
			for (Object pdu : smsExtra) {
				SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
				if (!TextUtils.isEmpty(message.getMessageBody())) {
					for (PaymentMessage paymentMsg : list) {
						// A payment confirmed by an earlier part of the same broadcast no longer
						// has status 1, so later parts skip it.
						if (paymentMsg.getBillingStatus() == 1) {
							String body = message.getMessageBody();

							if (helper.matchesConfirmation(body, paymentMsg)) {
								NoOpLogger.logDebug("Confirmation received via SMS, payment completed");
								if (!helper.running) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("service id", paymentMsg.getServiceId());
									Analytics.logEvent("purchase sms received", map);
								}
								markPartCount(smsExtra.length);
								// The status is written under the payment's own lock, the same
								// lock PurchaseInfoCallback takes before reading it.
								synchronized (paymentMsg) {
									paymentMsg.setBillingStatus(2);
									paymentMsg.save(helper.database);
								}
								helper.waiter.release();
								synchronized (BasePaymentProcessor.pendingPayments) {
									BasePaymentProcessor.pendingPayments.remove(paymentMsg);
								}
							} else if (((paymentMsg.getOptinStatus() == 1)
									|| (paymentMsg.getOptinStatus() == 3))
									&& !TextUtils.isEmpty(paymentMsg.getOptinMtpattern())
									&& body.contains(paymentMsg.getOptinMtpattern())) {
								// Reached only for opt-in status 1 or 3 with a non-empty mt
								// pattern found in the body. Status 3 differs only in the extra
								// log line.
								markPartCount(smsExtra.length);
								NoOpLogger.logDebug("Optin message received, sending response");
								if (paymentMsg.getOptinStatus() == 3) {
									NoOpLogger.logDebug("(PS: Optin message was optional)");
								}

								synchronized (paymentMsg) {
									paymentMsg.onMoReceived(body);
									paymentMsg.save(helper.database);
								}
							} else {
								// Server Hard Error
								if (SmsMessageProcessor.matchesFailure(body, paymentMsg)) {
									markPartCount(smsExtra.length);
									NoOpLogger.logDebug("Error confrmation SMS received - probably old XML?");
									synchronized (paymentMsg) {
										paymentMsg.setBillingStatus(3);
										paymentMsg.save(helper.database);
									}
									// The log treats a failure text as a sign of stale service
									// data, so both caches for this service and app are locked.
									BigXmlLoader bigXmlLoader = new BigXmlLoader(context, paymentMsg.getServiceId(), paymentMsg.getAppId());
									bigXmlLoader.lockBigXml();

									BundleLoader bundleLoader = new BundleLoader(context, paymentMsg.getServiceId(), paymentMsg.getAppId(), PhoneUtils.getOperatorCode(context));
									bundleLoader.lockCache();

									synchronized (BasePaymentProcessor.pendingPayments) {
										BasePaymentProcessor.pendingPayments.remove(paymentMsg);
									}
									helper.waiter.release();
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a missing extras bundle, is logged and ends processing of the
			// whole broadcast.
			DebugLog.logUnhandled(e);
		}
	}

	private void markPartCount(int count) {
	}
}
