package com.getjar.sdk;

/** Stand-in for the GetJar SDK's product: id, name, description and price in gold. */
public class Product {
    private final String productId;
    private final String name;
    private final long amount;

    Product(String productId, String name, long amount) {
        this.productId = productId;
        this.name = name;
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public long getAmount() {
        return amount;
    }
}
