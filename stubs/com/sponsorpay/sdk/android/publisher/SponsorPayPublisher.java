package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the SponsorPay publisher SDK (an ad offer wall that can't be had here): builds the
 * offer-wall intent for the user and the app id; no offer wall answers it.
 */
public final class SponsorPayPublisher {
    public static final String ACTION_OFFER_WALL = "com.sponsorpay.sdk.android.OFFER_WALL";

    public static Intent getIntentForOfferWallActivity(Context context, String userId, String appId) {
        Intent intent = new Intent(ACTION_OFFER_WALL);
        intent.putExtra("EXTRA_USERID_KEY", userId);
        intent.putExtra("EXTRA_APPID_KEY", appId);
        return intent;
    }
}
