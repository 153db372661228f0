package mp;

import mp.lib.model.HttpAction;
import mp.lib.model.PaymentMessage;

/** Hands the bound activity, on the main thread, the result of an HTTP action. */
final class ActionResultNotifier implements Runnable {
	final MpService service;
	final HttpAction action;
	final PaymentMessage message;
	final int requestId;

	ActionResultNotifier(MpService service, HttpAction action, PaymentMessage message, int requestId) {
		this.service = service;
		this.action = action;
		this.message = message;
		this.requestId = requestId;
	}

	@Override
	public void run() {
		// The activity may have unbound before this ran; the result is then dropped, not kept.
		if (service.listener != null) {
			service.listener.onActionResult(action, message, requestId);
		}
	}
}
