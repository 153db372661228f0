/*
 * Finishes the hint's fade-out on the owning SlideUnlockView: it hides the text and clears the
 * animating and shown flags. It then starts a fade-in again if showHint was called while the
 * fade-out was running.
 */
package com.evrotia.goscreenlock.theme.living.getjar.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * <br>类描述:渐隐动画监听器
 */
final class FadeOutListener implements Animation.AnimationListener {
    final SlideUnlockView owner;

    FadeOutListener(SlideUnlockView owner) {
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
        if (owner.hintText != null) {
            try {
                owner.hintText.clearAnimation();
                owner.hintText.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        owner.isAnimating = false;
        owner.isShown = false;
        // The flags are cleared first so that showHint's idle checks pass.
        if (owner.shouldShow) {
            owner.showHint();
        }
    }
}
