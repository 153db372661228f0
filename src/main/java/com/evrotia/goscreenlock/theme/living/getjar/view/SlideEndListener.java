/*
 * When the slide-out animation ends, pins the SlideUnlockView at an offset of one full screen
 * width and height, so it stays off screen once the animation's transform is dropped. It then
 * calls UnlockBroadcasts.sendAction with no extra data.
 */
package com.evrotia.goscreenlock.theme.living.getjar.view;

import android.view.animation.Animation;

import com.evrotia.goscreenlock.theme.living.getjar.util.ScreenMetrics;
import com.evrotia.goscreenlock.theme.living.getjar.util.UnlockBroadcasts;

/**
 * <br>类描述:滑动结束时的动画监听器
 */
final class SlideEndListener implements Animation.AnimationListener {
    final SlideUnlockView owner;

    SlideEndListener(SlideUnlockView owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animation anim) {
    }

    @Override
    public final void onAnimationRepeat(Animation anim) {
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        owner.updatePosition(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        UnlockBroadcasts.sendAction(owner.getContext(), null);
    }
}
