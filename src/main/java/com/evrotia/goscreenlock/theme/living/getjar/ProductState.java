package com.evrotia.goscreenlock.theme.living.getjar;

/** The product last asked for by the host. */
final class ProductState {
	/**
	 * Static, so it is shared across the process and stays null until the host first asks.
	 */
	static String productId;
}
