package com.getjar.sdk;

import java.util.HashMap;
import java.util.List;

/** Stand-in for the GetJar SDK's recommended prices: one price for each asked pricing. */
public final class RecommendedPrices {
    private final HashMap<Pricing, Integer> prices = new HashMap<Pricing, Integer>();

    RecommendedPrices(List<Pricing> pricings) {
        for (Pricing p : pricings) {
            prices.put(p, p.basePrice);
        }
    }

    public int getRecommendedPrice(Pricing pricing) {
        Integer price = prices.get(pricing);
        return price == null ? pricing.basePrice : price;
    }
}
