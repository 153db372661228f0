/*
 * Plays the card's nudge animation whenever a single tap is released on a notification card; the
 * card passes its touch events to a detector that uses this listener.
 */
package com.evrotia.goscreenlock.theme.living.getjar.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Gesture listener which hooks tap events from notification cards. */
final class CardTapListener extends GestureDetector.SimpleOnGestureListener {
	final NotifyCard card;
	CardTapListener(NotifyCard card) {
		super();
		this.card = card;
	}
	
	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		card.startAnimation(card.nudgeAnimation);
		return super.onSingleTapUp(e);
	}
}
