/*
 * A Scroller whose scroll animations all last a fixed 200 milliseconds, whatever duration the
 * caller requests, so only distance and the supplied interpolator shape the motion.
 */
package com.evrotia.goscreenlock.theme.living.getjar.guide;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class FixedDurationScroller extends Scroller {

	/**
	 * Duration in milliseconds passed to both startScroll overloads; nothing in this class changes
	 * it.
	 */
	private int defaultDuration = 200;

	public FixedDurationScroller(final Context context,
									final Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public final void startScroll(final int startX, final int startY,
								  final int dx, final int dy, final int duration)
	{
		// The caller's duration argument is discarded in favour of the fixed value.
		super.startScroll(startX, startY, dx, dy, defaultDuration);
	}

	@Override
	public final void startScroll(final int startX, final int startY,
								  final int dx, final int dy)
	{
		super.startScroll(startX, startY, dx, dy, defaultDuration);
	}

}
