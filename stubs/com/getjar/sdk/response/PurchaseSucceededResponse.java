package com.getjar.sdk.response;

import java.io.Serializable;

/** Stand-in for the GetJar SDK's response to a product bought with gold. */
public final class PurchaseSucceededResponse implements Serializable {
    public final String productId;

    public PurchaseSucceededResponse(String productId) {
        this.productId = productId;
    }
}
