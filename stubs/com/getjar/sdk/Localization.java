package com.getjar.sdk;

import com.getjar.sdk.listener.RecommendedPricesListener;

import java.util.List;

/** Stand-in for the GetJar price service: with no deals to offer it recommends the asked prices. */
public final class Localization implements Runnable {
    private final GetJarContext context;
    private RecommendedPrices prices;
    private RecommendedPricesListener listener;

    public Localization(GetJarContext context) {
        this.context = context;
    }

    public void getRecommendedPricesAsync(List<Pricing> pricings, RecommendedPricesListener listener) {
        this.prices = new RecommendedPrices(pricings);
        this.listener = listener;
        context.main.post(this);
    }

    @Override
    public void run() {
        listener.recommendedPricesEvent(prices);
    }
}
