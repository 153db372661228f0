package com.getjar.sdk.response;

import java.io.Serializable;

/** Stand-in for the GetJar SDK's response to the rewards page being closed. */
public final class CloseResponse implements Serializable {
}
