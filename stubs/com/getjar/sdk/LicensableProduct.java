package com.getjar.sdk;

/** Stand-in for the GetJar SDK's licensable product. */
public class LicensableProduct extends Product {
    public LicensableProduct(String productId, String name, String description, long amount,
            int iconResourceId, License.LicenseScope scope) {
        super(productId, name, amount);
    }
}
