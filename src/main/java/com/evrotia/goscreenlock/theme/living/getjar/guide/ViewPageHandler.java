/*
 * Handler that turns the code-4 messages sent by MessagePollingTask into
 * ViewPageActivity.switchPage calls. Those calls run on the handler's thread rather than the
 * polling thread. Any other message code is ignored.
 */
package com.evrotia.goscreenlock.theme.living.getjar.guide;

import android.os.Handler;
import android.os.Message;

final class ViewPageHandler extends Handler
{

    // 声明它的持有类为final
    final ViewPageActivity activity;

    ViewPageHandler(final ViewPageActivity activity) {
        this.activity = activity;
    }

    // 实现引用基类Handler的handleMessage(Message msg)方法
    @Override
    public final void handleMessage(android.os.Message msg) {
        switch (msg.what) {
        case 4:
            ViewPageActivity.switchPage(activity);
            break;
        default:
            break;
        }
    }
}
