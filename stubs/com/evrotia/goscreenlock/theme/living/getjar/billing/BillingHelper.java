package com.evrotia.goscreenlock.theme.living.getjar.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the in-app billing helper (the store's billing service can't be had here). The
 * service answers unpaid: it owns nothing and a purchase flow ends unpaid. Only a test's own calls
 * may change that: setServiceAvailable(false) makes the setup fail, own(sku) makes a product owned,
 * reset() undoes both.
 */
public class BillingHelper {
    public static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_BILLING_UNAVAILABLE = 3;

    private static boolean serviceAvailable = true;
    private static final Set<String> owned = new HashSet<String>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debug;
    private boolean setUp;

    public BillingHelper(Context context, String base64PublicKey) {
    }

    public static void setServiceAvailable(boolean available) {
        serviceAvailable = available;
    }

    public static void own(String sku) {
        owned.add(sku);
    }

    public static void reset() {
        serviceAvailable = true;
        owned.clear();
    }

    public void enableDebugLogging() {
        debug = true;
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        setUp = serviceAvailable;
        final BillingResult result = setUp ? new BillingResult(RESULT_OK, "Setup successful.")
                : new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        log(result.toString());
        main.post(new Runnable() {
            public void run() {
                listener.onSetupFinished(result);
            }
        });
    }

    public void queryInventory(final PurchaseCallback callback) {
        final BillingResult result = setUp ? new BillingResult(RESULT_OK, "Inventory refresh successful.")
                : new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service not set up.");
        final Set<String> skus = new HashSet<String>(owned);
        main.post(new Runnable() {
            public void run() {
                callback.onQueryInventoryFinished(result, skus);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final BillingCallback callback) {
        final BillingResult result = owned.contains(sku)
                ? new BillingResult(RESULT_OK, "Purchase successful.")
                : new BillingResult(RESULT_USER_CANCELED, "Purchase not completed.");
        log("purchase " + sku + ": " + result);
        main.post(new Runnable() {
            public void run() {
                callback.onIabPurchaseFinished(result, sku);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setUp = false;
    }

    private void log(String msg) {
        if (debug) {
            Log.d("BillingHelper", msg);
        }
    }
}
