package mp;

import mp.lib.model.PaymentMessage;

/** Tells the bound activity of a non-consumable product whose recent payment the server confirmed or keeps pending. */
final class NonConsumableCheckedNotifier extends PaymentProcessedNotifier {
	/**
	 * Only the type differs from PaymentProcessedNotifier; delivery is the same.
	 */
	NonConsumableCheckedNotifier(MpService service, PaymentMessage message) {
		super(service, message);
	}
}
