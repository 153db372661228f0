/*
 * Maps animation progress to a swing that ends where it began: it rises to 1 at 0.3, falls to 0 at
 * 0.6, reaches -0.2 at 0.7 and 0 at 0.8, then rises to 0.1 at 0.9 and returns to 0 at 1.
 */
package com.evrotia.goscreenlock.theme.living.getjar.view;

import android.view.animation.Interpolator;

/**
 * Animation interpolator which swings forward and back with shrinking amplitude.
 */
final class ShakeInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float input) {
		float f;
		if (input < 0.3f) {
			f = input / 0.3f;
		} else if (input < 0.6f) {
			f = (0.6f - input) / 0.3f;
		} else if (input < 0.7f) {
			f = (0.6f - input) * 2;
		} else if (input < 0.8f) {
			f = (input - 0.8f) * 2;
		} else if (input < 0.9f) {
			f = input - 0.8f;
		} else {
			f = 1 - input;
		}
		return f;
	}
}
