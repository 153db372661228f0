package mp;

import mp.lib.model.PaymentMessage;

/** What an app is told of a payment: its status, ids, product, credit and price. */
public final class PaymentResponse {
	public final int billingStatus;
	public final String serviceId;
	public final String userId;
	public final String productName;
	public final String paymentCode;
	public final String creditName;
	public final String creditAmount;
	public final String priceAmount;
	public final String priceCurrency;

	/**
	 * A null message throws NullPointerException. paymentCode comes from the message's request id,
	 * not from its id.
	 */
	public PaymentResponse(PaymentMessage message) {
		billingStatus = message.getBillingStatus();
		serviceId = message.getServiceId();
		userId = message.getUserId();
		productName = message.getProduct();
		paymentCode = message.getRequestId();
		creditName = message.getCreditName();
		creditAmount = message.getCreditAmount();
		priceAmount = message.getPriceAmount();
		priceCurrency = message.getPriceCurrency();
	}
}
