package com.getjar.sdk;

/** Stand-in for the GetJar SDK's signed-in user. */
public final class User {
}
