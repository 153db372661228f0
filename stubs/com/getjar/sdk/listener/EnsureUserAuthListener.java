package com.getjar.sdk.listener;

import com.getjar.sdk.User;

/** Stand-in for the GetJar SDK's sign-in listener. */
public interface EnsureUserAuthListener {
    void userAuthCompleted(User user);
}
