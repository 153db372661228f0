package com.evrotia.goscreenlock.theme.living.getjar.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/** Lays the guide's pages side by side, one screen wide each, and scrolls from page to page. */
final class GuidePager extends ViewGroup {
	private final Scroller scroller;
	int page = 0;

	GuidePager(Context context) {
		super(context);
		scroller = new FixedDurationScroller(context, new DecelerateInterpolator());
	}

	/** Scrolls to the page, wrapping around after the last one. */
	void showPage(int index) {
		if (getChildCount() == 0) {
			return;
		}
		// Wraps around: with 3 pages, index 3 gives page 0.
		page = index % getChildCount();
		// startScroll takes a distance, not a target. From scrollX 720 to page 2 at width 720, dx
		// is 720.
		scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Asks for another frame so computeScroll keeps running until the scroller finishes.
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured at exactly the pager's size, one screen per page.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i covers x from i * width to (i + 1) * width.
			child.layout(i * (r - l), 0, (i + 1) * (r - l), b - t);
		}
		// Re-scrolls after each layout so the current page stays in view after a size change.
		scrollTo(page * (r - l), 0);
	}
}
