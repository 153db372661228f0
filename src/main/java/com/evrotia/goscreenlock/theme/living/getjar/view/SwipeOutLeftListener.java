package com.evrotia.goscreenlock.theme.living.getjar.view;

import android.view.animation.Animation;

/** Dismisses the card's notification once it has flown off to the left. */
final class SwipeOutLeftListener implements Animation.AnimationListener, Runnable {
	/**
	 * One instance serves as both the animation listener and the posted task.
	 */
	final NotifyCard card;

	SwipeOutLeftListener(NotifyCard card) {
		this.card = card;
	}

	@Override
	public final void onAnimationStart(Animation anim) {
	}

	@Override
	public final void onAnimationRepeat(Animation anim) {
	}

	/** Posted, so the card is not removed inside its own draw pass. */
	@Override
	public final void onAnimationEnd(Animation anim) {
		card.post(this);
	}

	@Override
	public final void run() {
		// Runs on the card's UI thread after the post and dismisses by the card's package name.
		NotifyPanel.dismissNotification(card.panel, card.pkgName);
	}
}
