package com.evrotia.goscreenlock.theme.living.getjar.view;

import android.view.animation.Animation;

/** Ends the click lock when the corner icon's shape transition is over. */
final class CycleEndListener implements Animation.AnimationListener {
    final AnimatedBackgroundView owner;

    CycleEndListener(AnimatedBackgroundView owner) {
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
        // busy is cleared only here, so clicks stay blocked for the whole transition.
        owner.busy = false;
    }
}
