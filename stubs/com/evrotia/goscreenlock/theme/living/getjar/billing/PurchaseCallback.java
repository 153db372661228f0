package com.evrotia.goscreenlock.theme.living.getjar.billing;

import java.util.Set;

/** Stand-in for the in-app billing helper's inventory listener: the SKUs the user owns. */
public interface PurchaseCallback {
    void onQueryInventoryFinished(BillingResult result, Set<String> ownedSkus);
}
