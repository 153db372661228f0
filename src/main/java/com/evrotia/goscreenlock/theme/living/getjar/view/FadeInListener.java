/*
 * Tracks the hint's fade-in on the owning SlideUnlockView. It marks the hint as animating while
 * the fade runs, and when it ends it starts a fade-out if hideHint was requested in the meantime.
 */
package com.evrotia.goscreenlock.theme.living.getjar.view;

import android.view.animation.Animation;

/**
 * <br>类描述:渐显动画监听器
 */
final class FadeInListener implements Animation.AnimationListener {
    final SlideUnlockView owner;

    FadeInListener(SlideUnlockView owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animation anim) {
        owner.isAnimating = true;
    }

    @Override
    public final void onAnimationRepeat(Animation anim) {
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        owner.isAnimating = false;
        if (!owner.shouldShow) {
            owner.hideHint();
        }
    }
}
