/*
 * Holds the settings of one price point: price, currency, shortcode and keyword, credit amount and
 * name, opt-in details and the SMS patterns that mark a payment confirmed or failed. Most members
 * just store and return a field. The logic lies in the credit amount, where a raw value is scaled
 * by a multiplier when multiplying is enabled, and in the message text, where the scaled amount
 * replaces the raw one. MessageBuilder.withInfo copies these values onto a PaymentMessage, reading
 * getCreditAmount rather than the raw value.
 */
package mp.lib.model;

import java.io.Serializable;

import dialog.lib.NoOpLogger;

/**
 * Object holding information about payment point (payment source).
 * 
 * @public
 */
public class PaymentInfo implements Serializable {

	private String serviceId;
	private String priceAmount;
	private String priceCurrency;
	private String pricecode;
	private boolean enabled;
	private String appId;
	private String product;
	private String shortcode;
	private String keyword;
	/**
	 * The credit amount as supplied; no getter returns it directly, and getCreditAmount derives
	 * the scaled value from it on each call.
	 */
	private String rawCreditAmount;
	private String creditName;
	private String message;
	private String optinKeyword;
	private String optinShortcode;
	private String optinMtpattern;
	private String optinMopattern;
	private String optinMessage;
	private String confirmPattern;
	private String failedPattern;
	private boolean moOptin;
	/**
	 * With these defaults getCreditAmount just reparses the raw amount, so "10" stays "10".
	 */
	private double multiplier = 1.0;
	private boolean multiplierEnabled = true;

	public PaymentInfo() {
	}

	public String getPriceAmount() {
		return priceAmount;
	}

	public void setPriceAmount(String priceAmount) {
		this.priceAmount = priceAmount;
	}

	public String getPriceCurrency() {
		return priceCurrency;
	}

	public void setPriceCurrency(String priceCurrency) {
		this.priceCurrency = priceCurrency;
	}

	public String getPricecode() {
		return pricecode;
	}

	public void setPricecode(String pricecode) {
		this.pricecode = pricecode;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getShortcode() {
		return shortcode;
	}

	public void setShortcode(String shortcode) {
		this.shortcode = shortcode;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setRawCreditAmount(String creditAmount) {
		this.rawCreditAmount = creditAmount;
	}

	public String getCreditName() {
		return creditName;
	}

	public void setCreditName(String name) {
		this.creditName = name;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getOptinShortcode() {
		return optinShortcode;
	}

	public void setOptinShortcode(String optinShortcode) {
		this.optinShortcode = optinShortcode;
	}

	public String getOptinKeyword() {
		return optinKeyword;
	}

	public void setOptinKeyword(String optinKeyword) {
		this.optinKeyword = optinKeyword;
	}

	public String getOptinMtpattern() {
		return optinMtpattern;
	}

	public void setOptinMtpattern(String optinMtpattern) {
		this.optinMtpattern = optinMtpattern;
	}

	public boolean isMoOptin() {
		return moOptin;
	}

	public void setMoOptin(boolean moOptin) {
		this.moOptin = moOptin;
	}

	@Override
	public String toString() {
		return null;
	}

	/**
	 * Sets optin MO pattern
	 */
	public void setOptinMopattern(String optinMopattern) {
		this.optinMopattern = optinMopattern;
	}

	/**
	 * Get optin MO pattern
	 * 
	 * @return optinMopattern
	 */
	public String getOptinMopattern() {
		return optinMopattern;
	}

	public void setFailedPattern(String failedPattern) {
		this.failedPattern = failedPattern;
	}

	public String getFailedPattern() {
		return failedPattern;
	}

	public void setConfirmPattern(String confirmPattern) {
		this.confirmPattern = confirmPattern;
	}

	public String getConfirmPattern() {
		return confirmPattern;
	}

	public void setOptinMessage(String optinMessage) {
		this.optinMessage = optinMessage;
	}

	public String getOptinMessage() {
		return optinMessage;
	}

	public void setMultiplier(double multiplier) {
		this.multiplier = multiplier;
	}

	public double getMultiplier() {
		return multiplier;
	}

	public boolean isMultiplierEnabled() {
		return multiplierEnabled;
	}

	public void setMultiplierEnabled(boolean multiplierEnabled) {
		this.multiplierEnabled = multiplierEnabled;
	}

	/**
	 * With multiplying on and a raw amount set, the first occurrence of the raw amount in the
	 * message is swapped for the scaled one: message "Get 10 coins", raw "10" and multiplier 2
	 * give "Get 20 coins". replaceFirst reads the raw amount as a regular expression. With
	 * multiplying off or no raw amount, the message is returned unchanged.
	 */
	public String getFormattedMessage() {
		if (!multiplierEnabled || rawCreditAmount == null) {
			return message;
		}
		String creditAmount = getCreditAmount();
		if (creditAmount != null) {
			return message.replaceFirst(rawCreditAmount, creditAmount);
		}
		return message;
	}

	/**
	 * Parses the raw amount as an int, multiplies it by the multiplier and floors the product: raw
	 * "7" with multiplier 1.5 gives 10.5, returned as "10". A null or non-numeric raw value makes
	 * parseInt throw NumberFormatException, which is logged as a warning before the raw string is
	 * returned unchanged. With multiplying off, the raw string is returned directly.
	 */
	public String getCreditAmount() {
		if (multiplierEnabled) {
			try {
				return Integer.toString((int) Math.floor(Integer
						.parseInt(rawCreditAmount)
						* multiplier));
			} catch (NumberFormatException e) {
				NoOpLogger.logWarning("Failed to parse credit amount.");
			}
		}
		return rawCreditAmount;
	}

	public void setServiceId(String mServiceId) {
		this.serviceId = mServiceId;
	}
}
