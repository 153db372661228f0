package mp;

import mp.lib.model.PaymentMessage;

/** Tells the bound activity of a non-consumable product found paid in the local rows. */
final class NonConsumableFoundNotifier extends PaymentProcessedNotifier {
	/**
	 * Only the type differs from PaymentProcessedNotifier; delivery is the same.
	 */
	NonConsumableFoundNotifier(MpService service, PaymentMessage message) {
		super(service, message);
	}
}
