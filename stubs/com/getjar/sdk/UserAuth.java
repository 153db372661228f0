package com.getjar.sdk;

import com.getjar.sdk.listener.EnsureUserAuthListener;

/** Stand-in for the GetJar sign-in: signs in the device's user without asking. */
public final class UserAuth implements Runnable {
    private final GetJarContext context;
    private EnsureUserAuthListener listener;

    public UserAuth(GetJarContext context) {
        this.context = context;
    }

    public void ensureUserAsync(String title, EnsureUserAuthListener listener) {
        this.listener = listener;
        context.main.post(this);
    }

    @Override
    public void run() {
        listener.userAuthCompleted(new User());
    }
}
