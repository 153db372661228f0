package com.evrotia.goscreenlock.theme.living.getjar;

import com.getjar.sdk.Product;
import com.getjar.sdk.RecommendedPrices;
import com.getjar.sdk.listener.RecommendedPricesListener;

/** Shows the rewards page at the price GetJar recommends. */
final class PriceCallback implements RecommendedPricesListener {
	final DialogActivity activity;
	final Product product;

	PriceCallback(final DialogActivity dialogActivity, final Product product) {
		activity = dialogActivity;
		this.product = product;
	}

	@Override
	public void recommendedPricesEvent(RecommendedPrices prices) {
		// The recommended prices are kept on the activity for later use.
		activity.recommendedPrices = prices;
		// The price is picked from the recommendations by the activity's pricing.
		activity.price = prices.getRecommendedPrice(activity.pricing);
		activity.hideProgress();
		// The product has to carry the new price before showPage shows it.
		activity.getJarPage.setProduct(activity.getLicensableProduct(activity.price));
		activity.prefStore.setLoaded(false);
		activity.getJarPage.showPage();
		// The price is stored under the product id after the page is shown.
		activity.prefStore.saveRewards(product.getProductId(), activity.price);
	}
}
