package com.getjar.sdk.response;

import java.io.Serializable;

/** Stand-in for the GetJar SDK's response to a blacklisted user; the stand-in never sends it. */
public final class BlacklistedResponse implements Serializable {
}
