/*
 * Checks each incoming SMS against the payments still waiting in the pending payment queue. It
 * acts only on the SMS_RECEIVED action while payment broadcasts are enabled. Each message part is
 * matched by substring against every pending payment's error, failed-pattern, confirmation and
 * confirm-pattern texts, and against every opt-in text. Matching errors fail the payment and
 * matching confirmations confirm it; the queue is rebuilt at the end whenever it was changed or an
 * exception was thrown.
 */
package mp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import dialog.lib.DebugLog;
import dialog.lib.NoOpLogger;
import mp.lib.model.PendingPaymentQueue;

public class MpSMSReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NoOpLogger.logDebug("MpSMSReceiver : onReceive");
		// Any other action is rejected with a warning before any payment state is read.
		if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent
				.getAction())) {
			DebugLog
					.logWarning("mp.MpSMSReceiver.onReceive(Context, Intent) can be called only with \"android.provider.Telephony.SMS_RECEIVED\" intent. Pleas check your manifest file.");
			return;
		}
		// Ignore the broadcast unless payment broadcasts are enabled.
		if (!MpUtils.isPaymentBroadcastEnabled(context)) {
			DebugLog
					.logWarning("Broadcast is disabled, there is no sense, to countinue.");
			return;
		}
		PendingPaymentQueue paymentQueue = new PendingPaymentQueue(context);
		// Only while payments are pending: match the incoming message against
		// the error, confirmation and opt-in texts of each pending payment.
		if (paymentQueue.getPendingCount() == 0) {
			NoOpLogger
					.logDebug("There is no pending payments. Just ignore message.");
			return;
		} else {
			boolean queueModified = false;
			// The error, confirmation and pattern arrays below are indexed by s from 0 to n - 1,
			// so each must have at least n entries.
			int n = paymentQueue.getPendingCount();
			String[] confirmations = paymentQueue.getConfirmations();
			String[] errors = paymentQueue.getErrors();
			String[] optins = paymentQueue.getOptins();

			String[] confirmPatterns = paymentQueue.getConfirmPatterns();
			String[] failedPatterns = paymentQueue.getFailedPatterns();
			try {
				Object[] pdus = (Object[]) intent.getExtras().get("pdus");
				// Each PDU becomes its own SmsMessage, so a text split across parts is matched
				// part by part, never as the joined message.
				for (int i = 0, pdusCount = pdus.length; i < pdusCount; i++) {
					SmsMessage msg = SmsMessage
							.createFromPdu((byte[]) pdus[i]);
					// Despite its name, this variable holds the message body, not the sender's
					// address.
					String sender = msg.getMessageBody();
					for (int s = 0; s < n; s++) {

						// A failed-pattern match still calls fail with errors[s], so the queue is
						// addressed by the error text, not by the pattern; the pattern is only
						// tried when the error text itself does not match.
						if (!TextUtils.isEmpty(errors[s])) {
							if (sender.contains(errors[s])) {
								paymentQueue.fail(errors[s]);
								queueModified = true;
							} else if (!TextUtils.isEmpty(failedPatterns[s])
									&& sender.contains(failedPatterns[s])) {
								paymentQueue.fail(errors[s]);
								queueModified = true;
							}
						}
						// As with errors, a confirm-pattern match confirms by confirmations[s].
						// One message can both fail and confirm the same entry if it contains both
						// texts.
						if (!TextUtils.isEmpty(confirmations[s])) {
							if (sender.contains(confirmations[s])) {
								paymentQueue.confirm(confirmations[s]);
								queueModified = true;
							} else if (!TextUtils.isEmpty(confirmPatterns[s])
									&& sender.contains(confirmPatterns[s])) {
								paymentQueue.confirm(confirmations[s]);
								queueModified = true;
							}
						}
					}

					// Opt-ins are checked against all entries the queue returns, not just the
					// first n, and they do not mark the queue as modified.
					for (String optin : optins) {
						if (!TextUtils.isEmpty(optin)
								&& msg.getMessageBody().contains(optin)) {
							paymentQueue.recordOptin(optin, msg
									.getMessageBody());
						}
					}
				}
			} catch (Exception e) {
				DebugLog.logUnhandled(e);
				// the queue is always rebuilt after a failure
				queueModified = true;
			} finally {
				// Skipping the rebuild when nothing matched leaves the stored queue untouched.
				if (queueModified) {
					paymentQueue.rebuild();
				}
			}
		}

	}

}
