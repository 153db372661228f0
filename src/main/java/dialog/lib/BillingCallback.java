package dialog.lib;

import mp.lib.model.PaymentMessage;

/** Told when a payment's billing status has been polled. */
public interface BillingCallback {
    /**
     * Called with the payment as it stands after the poll.
     */
    void onPaymentUpdated(PaymentMessage payment);
}
