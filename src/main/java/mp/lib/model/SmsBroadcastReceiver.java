package mp.lib.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.Queue;

import dialog.lib.DebugLog;
import dialog.lib.NoOpLogger;

/**
 * Listens to incoming SMS messages and passes them to the registered
 * SmsListener. Messages received before a listener is set are queued.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

	/** Told of each incoming message; returns true when the message was meant for it. */
	public interface SmsListener {
		boolean onSmsReceived(SmsMessage sms);
	}

	private SmsListener listener = null;
	/**
	 * Holds SmsMessage objects in arrival order until setListener drains them.
	 */
	private Queue pendingMessages = new LinkedList();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other broadcast is ignored. Only SMS_RECEIVED carries the "pdus" extra read below.
		if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent
				.getAction())) {
			NoOpLogger.logWarning("SmsBroadcastReceiver.onReceive : invalid broadcast "
					+ intent.getAction());
			return;
		}

		try {
			// One broadcast may hold several PDUs, and each becomes its own message. Messages with
			// an empty body are dropped.
			final Object[] pdus = (Object[]) intent.getExtras().get("pdus");
			// A missing pdus extra, or an entry that is not a byte array, throws and is caught
			// below.
			for (Object pdu : pdus) {
				final SmsMessage sms = SmsMessage
						.createFromPdu((byte[]) pdu);
				if (!TextUtils.isEmpty(sms.getMessageBody())) {
					if (listener == null) {
						// listener is not registered yet; keep the message
						// until it is
						pendingMessages.add(sms);
					} else {
						// A true return passes the whole broadcast's PDU count, not one, to
						// onMessagesHandled. The loop still offers the remaining PDUs to the
						// listener.
						boolean swallowed = listener.onSmsReceived(sms);
						if (swallowed) {
							this.onMessagesHandled(pdus.length);
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure here is logged and ends processing of the remaining PDUs in this
			// broadcast, without crashing the receiver.
			DebugLog.logUnhandled(e);
		}
	}

    private void onMessagesHandled(int count)
    {
    }

	/**
	 * A non-null listener gets the queued messages in arrival order, and their return values are
	 * ignored. Setting null stops delivery, so new messages are queued again.
	 */
	public void setListener(SmsListener listener) {
		this.listener = listener;
		if (listener != null) {
			while (!pendingMessages.isEmpty()) {
				// Queued messages never reach onMessagesHandled, whatever the listener returns.
				listener.onSmsReceived((SmsMessage) pendingMessages.poll());
			}
		}
	}

}
