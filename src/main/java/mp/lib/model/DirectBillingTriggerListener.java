package mp.lib.model;

import android.telephony.SmsMessage;

import java.util.regex.Pattern;

import dialog.lib.TriggerAction;

/**
 * Matches an incoming SMS against the patterns (regular expressions) of the triggers the
 * carrier-billing flow waits for; the first that matches is removed, its reactions join the action
 * chain, and the waiting runner goes on with them.
 */
final class DirectBillingTriggerListener implements SmsBroadcastReceiver.SmsListener {
	final DirectBillingProcessor processor;

	DirectBillingTriggerListener(DirectBillingProcessor processor) {
		this.processor = processor;
	}

	@Override
	public boolean onSmsReceived(SmsMessage sms) {
		String body = sms.getMessageBody();
		// The loop walks a copy, so the matched trigger can be removed inside it.
		for (Object pending : processor.pendingTriggers.toArray()) {
			TriggerAction trigger = (TriggerAction) pending;
			// find matches the pattern anywhere in the body, not the whole body. A trigger without
			// a pattern is never matched.
			if (trigger.getPattern() != null && Pattern.compile(trigger.getPattern()).matcher(body).find()) {
				processor.pendingTriggers.remove(trigger);
				for (int i = 0; i < trigger.getReactionCount(); i++) {
					// The reactions are added in their index order.
					processor.service.addDcbAction(trigger.getReaction(i));
				}
				synchronized (processor.lock) {
					// notify needs the monitor; it wakes the runner waiting on lock.
					processor.lock.notify();
				}
				// Only the first matching trigger acts. true reports the SMS as handled.
				return true;
			}
		}
		// No trigger matched, so the SMS is left for other listeners.
		return false;
	}
}
