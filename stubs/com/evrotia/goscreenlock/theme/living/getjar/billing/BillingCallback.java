package com.evrotia.goscreenlock.theme.living.getjar.billing;

/** Stand-in for the in-app billing helper's purchase listener. */
public interface BillingCallback {
    void onIabPurchaseFinished(BillingResult result, String sku);
}
