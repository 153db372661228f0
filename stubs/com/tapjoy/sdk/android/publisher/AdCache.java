package com.tapjoy.sdk.android.publisher;

/*
 * Stand-in for the Tapjoy SDK's ad cache, which the publisher's ad classes create: it holds no ads,
 * as no ad is ever fetched here.
 */

final class AdCache {
}
