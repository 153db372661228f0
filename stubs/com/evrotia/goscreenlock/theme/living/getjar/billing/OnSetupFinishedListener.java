package com.evrotia.goscreenlock.theme.living.getjar.billing;

/** Stand-in for the in-app billing helper's setup listener. */
public interface OnSetupFinishedListener {
    void onSetupFinished(BillingResult result);
}
