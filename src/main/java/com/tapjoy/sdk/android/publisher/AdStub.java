/*
 * Declares an empty final type with no members; FullScreenAd uses it only as the type of its state
 * field.
 */
package com.tapjoy.sdk.android.publisher;

public final class AdStub {
}
