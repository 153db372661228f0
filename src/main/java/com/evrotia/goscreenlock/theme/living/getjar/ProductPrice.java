package com.evrotia.goscreenlock.theme.living.getjar;

/** A theme's price: whether GetJar recommends it (priceToUse 0, relaPrice) or it is fixed (price). */
final class ProductPrice {
	/**
	 * A plain holder: every field is 0 until set.
	 */
	int priceToUse;
	int price;
	int relaPrice;
}
