/*
 * Shows one notification as a title line and a content line, and turns horizontal drags into
 * swipes. Each touch event goes both to a gesture detector, whose tap listener plays a short
 * nudge, and to onTouchEvent, which moves the card by changing its left margin inside the panel.
 * Releasing past a third of the card width animates the card off screen on the side of the swipe;
 * anything else springs it back.
 */
package com.evrotia.goscreenlock.theme.living.getjar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.living.getjar.R;
import com.evrotia.goscreenlock.theme.living.getjar.util.ActionInfo;
import com.evrotia.goscreenlock.theme.living.getjar.util.LockSettings;
import com.evrotia.goscreenlock.theme.living.getjar.util.ScreenMetrics;
import com.evrotia.goscreenlock.theme.living.getjar.util.UnlockBroadcasts;

/**
 * Single notification card consisting of notification title and content.
 */
final class NotifyCard extends LinearLayout {
	Animation nudgeAnimation;
	final NotifyPanel panel;
	String pkgName = null;
	private TextView titleView;
	private TextView contentView;
	private float downX;
	private float rawX;
	private float swipeOffset;
	private int padding = (int) (20 * ScreenMetrics.scale);
	private GestureDetector gestureDetector;
	private GestureDetector.SimpleOnGestureListener tapListener;
	private float swipeThreshold;
	private boolean released;

	public NotifyCard(NotifyPanel panel, Context context, String pkgName) {
		super(context);
		this.panel = panel;
		// This is an integer third of the card width, so a 500 px card gives 166 px; drags beyond
		// it count as a swipe.
		this.swipeThreshold = panel.cardWidth / 3;
		released = false;
		
		this.tapListener = new CardTapListener(this);
		this.gestureDetector = new GestureDetector(getContext(), tapListener);
		
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.LEFT);
		this.setPadding(0, padding, 0, padding);
		
		this.pkgName = pkgName;
		titleView = new TextView(getContext());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * ScreenMetrics.scale);
		// The card keyed GUI, which is the theme-preview card, is drawn in yellow and all others
		// in white.
		titleView.setTextColor(this.pkgName == "GUI" ? Color.YELLOW : Color.WHITE);
		titleView.setIncludeFontPadding(false);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		Drawable pinIcon = getResources().getDrawable(R.drawable.living_pin);
		pinIcon.setBounds(0, 0, (int) (16 * ScreenMetrics.scale), (int) (26 * ScreenMetrics.scale));
		titleView.setCompoundDrawables(pinIcon, null, null, null);
		titleView.setCompoundDrawablePadding((int) (10 * ScreenMetrics.scale));
		addView(titleView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		contentView = new TextView(getContext());
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * ScreenMetrics.scale);
		contentView.setTextColor(this.pkgName == "GUI" ? Color.YELLOW : Color.WHITE);
		contentView.setIncludeFontPadding(false);
		contentView.setSingleLine();
		contentView.setEllipsize(TextUtils.TruncateAt.END);
		addView(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// The nudge slides right by up to 30 scaled px, and the panel's shake interpolator swings
		// it back to rest by the end.
		nudgeAnimation = new TranslateAnimation(0, (int) (30 * ScreenMetrics.scale), 0, 0);
		nudgeAnimation.setDuration(300);
		nudgeAnimation.setInterpolator(NotifyPanel.interpolator);
	}
	
	public final void bind(ActionInfo info) {
		if (info != null) {
			if (titleView != null) {
				titleView.setText(info.title);
			}
			if (contentView != null) {
				contentView.setText(info.content);
			}
		}
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		rawX = event.getRawX();
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			panel.touching = true;
			downX = rawX;
			swipeOffset = 0;
			released = false;
			break;
		case MotionEvent.ACTION_UP:
			// This falls through into the cancel branch, and only this flag lets an up, unlike a
			// cancel, complete a swipe.
			released = true;
		case MotionEvent.ACTION_CANCEL:
			panel.touching = false;
			if (released && (Math.abs(swipeOffset) > swipeThreshold)) {
				if (swipeOffset > 0) {
					final int currentOffset = (int) swipeOffset;
					setLeftMargin(ScreenMetrics.screenWidth);
					// The card is laid out off the right edge, and the animation starts it where
					// the finger left it. With screen 720, card 500, margin 110 and offset 200, it
					// starts at 720 - 410 = 310, which is 110 + 200.
					Animation anim = new TranslateAnimation(-(panel.cardWidth + panel.cardLeftMargin - currentOffset), 0, 0, 0);
					anim.setDuration(300);
					anim.setInterpolator(new AccelerateInterpolator());
					anim.setAnimationListener(new SwipeOutRightListener(this));
					startAnimation(anim);
				} else {
					final int currentOffset = (int) swipeOffset;
					// This mirrors the right swipe: the card is laid out one card width off the
					// left edge and starts at -500 + 500 + 110 + offset.
					setLeftMargin(-panel.cardWidth);
					Animation anim = new TranslateAnimation(panel.cardWidth + panel.cardLeftMargin + currentOffset, 0, 0, 0);
					anim.setDuration(300);
					anim.setInterpolator(new AccelerateInterpolator());
					anim.setAnimationListener(new SwipeOutLeftListener(this));
					startAnimation(anim);
				}
			} else {
				final int currentOffset = (int) swipeOffset;
				// Below the threshold, or on cancel, the margin is restored and the card animates
				// from its dragged offset back into place with overshoot.
				setLeftMargin(panel.cardLeftMargin);
				Animation anim = new TranslateAnimation(currentOffset, 0, 0, 0);
				anim.setDuration(300);
				anim.setInterpolator(new OvershootInterpolator());
				startAnimation(anim);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			swipeOffset = rawX - downX;
			
			if (Math.abs(swipeOffset) > ScreenMetrics.touchSlop) {
				// Once the drag exceeds the touch slop, ancestor views are kept from intercepting
				// the rest of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Past the threshold, mode counts up on each move, so with quake on the vibration
			// fires only while mode is still 0, on the first move past it. Dropping back below the
			// threshold resets the count.
			if (Math.abs(swipeOffset) > swipeThreshold) {
				if (LockSettings.quake 
						&& LockSettings.mode == 0) {
					UnlockBroadcasts.vibrate(getContext());
				}
				LockSettings.mode++;
			} else {
				LockSettings.mode = 0;
			}
			setLeftMargin(panel.cardLeftMargin + (int) swipeOffset);
			break;
		}
		// Every event is consumed, so the card keeps getting move and up events after the down.
		return true;
	}
	
	private void setLeftMargin(int leftMargin) {
		// This assumes LinearLayout params, which the panel gives each card; the new margin
		// applies on the next layout pass.
		LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) getLayoutParams();
		cardParams.leftMargin = leftMargin;
		requestLayout();
	}
}
