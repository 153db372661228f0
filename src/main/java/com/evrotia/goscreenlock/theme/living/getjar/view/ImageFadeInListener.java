package com.evrotia.goscreenlock.theme.living.getjar.view;

import android.view.animation.Animation;

/** Listener of the new shape's fade-in; the click lock is ended by CycleEndListener. */
final class ImageFadeInListener implements Animation.AnimationListener {
    final AnimatedBackgroundView owner;

    ImageFadeInListener(AnimatedBackgroundView owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animation anim) {
    }

    @Override
    public final void onAnimationRepeat(Animation anim) {
    }

    /**
     * All three callbacks do nothing. busy stays set until CycleEndListener runs.
     */
    @Override
    public final void onAnimationEnd(Animation anim) {
    }
}
