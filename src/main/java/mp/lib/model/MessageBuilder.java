/*
 * Assembles a PaymentMessage step by step: a constructor seeds the identity fields and creation
 * time, the with* methods copy price, credit, opt-in and product details onto the same instance,
 * and build hands that instance back. Each with* call returns the builder so calls chain, and a
 * later call overwrites fields an earlier one set. Keyword and shortcode stay the placeholder
 * "unknown" unless a source with payment mode 0 is present, in which case withInfo takes them from
 * the PaymentInfo.
 */
package mp.lib.model;

import android.text.TextUtils;

import dialog.lib.ProductNames;

/**
 * Interface for creating {@link PaymentMessage} object.
 * 
 * @public
 */
public class MessageBuilder {

	/**
	 * Null when the three-argument constructor is used, so withInfo keeps the placeholders and
	 * withInfoAt needs this set.
	 */
	private MessageSource source;
	private PaymentMessage message;

	public MessageBuilder(MessageSource source) {
		this.source = source;
		message = new PaymentMessage();
		
		message.createdAt = System.currentTimeMillis();
		
		message.serviceId = source.getServiceId();
		message.serviceName = source.getName();
		message.appId = source.getAppId();
		
		// set dummy keyword & shortcode when the source type is non-zero
		if(source.getPaymentMode() != 0) {
			message.keyword = "unknown";
			message.shortcode = "unknown";
		}
	}

	/**
	 * Builds without a source, so serviceName stays null and the caller supplies the creation time
	 * instead of the current clock.
	 */
	public MessageBuilder(String serviceId, String appId, long createdAtMillis) {
		message = new PaymentMessage();
		message.createdAt = createdAtMillis;
		message.serviceId = serviceId;
		message.appId = appId;
		message.keyword = "unknown";
		message.shortcode = "unknown";
	}
	
	public MessageBuilder withCreditAndPrice(String priceAmount, String priceCurrency, String creditAmount, String creditName, String sku){
		message.sku = sku;
		message.priceAmount = priceAmount;
		message.priceCurrency = priceCurrency;
		message.creditAmount = creditAmount;
		message.creditName = creditName;
		
		return this;
	}

	/**
	 * A null argument leaves the existing value, so withPrice(null, "EUR") changes only the
	 * currency.
	 */
	public MessageBuilder withPrice(String priceAmount, String priceCurrency) {
	    if(priceAmount != null)
	    	message.priceAmount = priceAmount;
	    if(priceCurrency != null)
	    	message.priceCurrency = priceCurrency;
		
	    return this;
	}
	
	public MessageBuilder withInfo(PaymentInfo info) {

		// Without a source, the dummy keyword and shortcode stay, as the constructor set them.
		if(source == null || source.getPaymentMode() != 0) {
			message.keyword = "unknown";
			message.shortcode = "unknown";
		} else {
			message.keyword = info.getKeyword();
			message.shortcode = info.getShortcode();		
		}
		message.pricecode = info.getPricecode();
		message.priceAmount = info.getPriceAmount();
		message.priceCurrency = info.getPriceCurrency();
		message.creditAmount = info.getCreditAmount();
		// When disabled, the message keeps its default multiplier of 1.0 or whatever an earlier
		// call set.
		if(info.isMultiplierEnabled()) {
			message.multiplier = info.getMultiplier();
		}
		message.creditName = info.getCreditName();

		message.confirmPattern = info.getConfirmPattern();
		message.failedPattern = info.getFailedPattern();

		// Opt-in data is copied only when keyword, MT pattern and shortcode are all non-empty; the
		// MO pattern may be empty. optinStatus becomes 3 for MO opt-in and 1 otherwise, and stays
		// 0 when this block is skipped, which keeps onMoReceived from sending anything.
		if (!TextUtils.isEmpty(info.getOptinKeyword())
				&& !TextUtils.isEmpty(info.getOptinMtpattern())
				&& !TextUtils.isEmpty(info.getOptinShortcode())) {
			message.optinKeyword = info.getOptinKeyword();
			message.optinShortcode = info.getOptinShortcode();
			message.optinMtpattern = info.getOptinMtpattern();
			message.optinMopattern = info.getOptinMopattern();

			if (info.isMoOptin()) {
				message.optinStatus = 3;
			} else {
				message.optinStatus = 1;
			}
		}

		return this;
	}

	public MessageBuilder withInfoAt(int index) {
		PaymentInfo info = source.getPrice(index);
		this.withInfo(info);

		return this;
	}
	
	/**
	 * The SKU is stored normalized, the same way findByServiceAndProduct normalizes its lookup
	 * key. Any productType other than 0 or 1 throws, but only after product has already been set.
	 */
	public MessageBuilder withProduct(String sku, int productType) {
		message.product = ProductNames.normalize(sku);
		
		if(productType == 0 || productType == 1) {
			message.productType = productType;
		} else {
			throw new IllegalArgumentException("wrong product type");
		}
		
		return this;
	}

	public MessageBuilder withUserId(String userId) {
		message.userId = userId;
		return this;
	}
	
	/**
	 * Returns the built {@link PaymentMessage} object.
	 * 
	 * @return {@link PaymentMessage} object
	 */
	public PaymentMessage build() {
		// No copy is made, so further calls on this builder still change the returned message.
		return message;
	}
}
