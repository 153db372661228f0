/*
 * Lets the notification area scroll only for gestures its panel has claimed. A down event is
 * refused unless scrollContent.touching is set, so the gesture falls through to the parent
 * SlideUnlockView for swiping. Up and cancel clear the flag, so the next gesture has to claim it
 * again.
 */
package com.evrotia.goscreenlock.theme.living.getjar.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * <br>类描述: 上方显示信息所在的ScrollView
 */
final class SlideScrollView extends ScrollView {
    final SlideUnlockView owner;

    SlideScrollView(SlideUnlockView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;

        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!owner.scrollContent.touching) {
                    return result;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                owner.scrollContent.touching = false;
                break;
            default:
                break;
        }
        result = super.onTouchEvent(ev);

        return result;
    }
}
