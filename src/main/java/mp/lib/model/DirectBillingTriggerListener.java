package mp.lib.model;

import android.telephony.SmsMessage;

import java.util.regex.Pattern;

import dialog.lib.NetworkException;
import dialog.lib.NoOpLogger;
import dialog.lib.TriggerAction;

/**
 * Matches an incoming SMS against the patterns (regular expressions) of the triggers the carrier-billing flow waits for; the first that
 * matches is removed, its reactions run, and the waiting runner goes on.
 */
final class DirectBillingTriggerListener implements SmsReceiver2.SmsListener {
	final DirectBillingProcessor processor;

	DirectBillingTriggerListener(DirectBillingProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean onSmsReceived(SmsMessage sms) {
		String body = sms.getMessageBody();
		for (Object pending : processor.pendingTriggers.toArray()) {
			TriggerAction trigger = (TriggerAction) pending;
			if (trigger.getPattern() != null && body != null
					&& Pattern.compile(trigger.getPattern()).matcher(body).find()) {
				processor.pendingTriggers.remove(trigger);
				try {
					for (int i = 0; i < trigger.getReactionCount(); i++) {
						trigger.getReaction(i).execute(processor.service, null, null, processor.listener);
					}
				} catch (NetworkException e) {
					NoOpLogger.logError("Trigger reaction failed", e);
				}
				synchronized (processor.lock) {
					processor.lock.notify();
				}
				return true;
			}
		}
		return false;
	}
}
