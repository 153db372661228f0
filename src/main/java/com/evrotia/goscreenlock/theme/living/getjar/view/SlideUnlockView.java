/*
 * Builds the swipeable lock layer: an animated background, an optional clock, a scrolling
 * notification panel and a slide-to-unlock hint, all positioned from ScreenMetrics at
 * construction. A touch drags the whole view along one axis by changing its margins. Releasing
 * past the threshold animates the view off screen and hands off to SlideEndListener; otherwise it
 * springs back. The hint's fades are coordinated with the fade listeners through isShown,
 * isAnimating and shouldShow, so a request made during an animation is applied when it ends.
 */
package com.evrotia.goscreenlock.theme.living.getjar.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.living.getjar.R;
import com.evrotia.goscreenlock.theme.living.getjar.util.BaseView;
import com.evrotia.goscreenlock.theme.living.getjar.util.LockSettings;
import com.evrotia.goscreenlock.theme.living.getjar.util.ScreenMetrics;
import com.evrotia.goscreenlock.theme.living.getjar.util.UnlockBroadcasts;

/**
 * <br>
 * 类描述: 滑动部分的View。
 */
public final class SlideUnlockView extends BaseView {

    /**
     * Static, so the font file is read once and shared by every instance in the process.
     */
    public static Typeface typeface = null;	// 缓存一下字体，以避免常常重新建立

    boolean isShown = false;	// 是否显示提示"滑动解锁"

    boolean isAnimating = false;	// 是否在显示提示动画

    boolean shouldShow = false;	// 动画结束后是否还需要过度到显示状态

    private ClockView clockView;	// 显示的文字，如时间、日期

    NotifyPanel scrollContent;	// 承载未读信息等提示的面板

    TextView hintText;	// 滑动解锁的提示信息

    private Animation fadeInAnimation;	// 显示提示信息的动画

    private Animation fadeOutAnimation;	// 隐藏提示信息的动画

    /**
     * <br>
     * 功能详细描述: 构造函数
     *
     * @param context 上下文环境
     */
    public SlideUnlockView(final Context context) {
        super(context);

        // 读取字体
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getResources().getAssets(),
                    "font/roboto_thin.ttf");
        }
        // 添加动画的背景
        addView(new AnimatedBackgroundView(getContext()), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 如果显示日期，则添加显示的日期
        if (LockSettings.displayDate) {
            clockView = new ClockView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Vertical offsets use scaledDensity, the height ratio to 1280, so on a 1920-tall
            // screen the clock sits 187 px from the top.
            params.topMargin = (int) (125 * ScreenMetrics.scaledDensity);
            addView(clockView, params);
        }

        // 添加未读信息等提示信息
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(
                ScreenMetrics.screenWidth, (int) (625 * ScreenMetrics.scale),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The panel's height scales with screen width but its top offset scales with height: on a
        // 1080x1920 screen it is 937 px tall and starts 562 px down.
        scrollParams.topMargin = (int) (375 * ScreenMetrics.scaledDensity);
        // SlideScrollView refuses touches its panel has not claimed, which leaves swipes that
        // start over the panel to this view.
        final ScrollView scroll = new SlideScrollView(this, getContext());
        addView(scroll, scrollParams);

        scrollContent = new NotifyPanel(getContext());
        scroll.addView(scrollContent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // 添加"滑动解锁"的提示信息
        hintText = new TextView(getContext());
        hintText.setTypeface(typeface);
        hintText.setText(R.string.slideunlock);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * ScreenMetrics.scale);
        hintText.setTextColor(0xffffffff);
        hintText.setSingleLine();
        // The hint starts hidden; showHint makes it visible when the first touch lands.
        hintText.setVisibility(View.GONE);

        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // At the 1280 reference height this places the hint 1125 px down.
        hintParams.topMargin = (int) (1125 * ScreenMetrics.scaledDensity);
        addView(hintText, hintParams);

        // 显示隐藏信息的动画
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(1000);
        // Both listeners update the hint flags and may chain straight into the opposite animation.
        fadeInAnimation.setAnimationListener(new FadeInListener(this));

        // 隐藏显示信息的动画
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(1000);
        fadeOutAnimation.setAnimationListener(new FadeOutListener(this));
    }

    // 显示提示的动画
    final void showHint() {
        // The request is recorded even when the fade cannot start now: if a fade is running, its
        // listener reads shouldShow when it ends. Nothing starts if the hint is already shown.
        shouldShow = true;
        if (!isAnimating && !isShown && hintText != null) {
            try {
                hintText.setVisibility(View.VISIBLE);
                hintText.startAnimation(fadeInAnimation);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            // isShown turns true at the start of the fade-in, so a second showHint during the fade
            // does nothing.
            isShown = true;
        }
    }

    // 隐藏提示的动画
    final void hideHint() {
        // Clearing shouldShow makes a running fade-in turn straight into a fade-out when it ends.
        // Only FadeOutListener resets isShown.
        shouldShow = false;
        if (!isAnimating && isShown && hintText != null) {
            try {
                // The visibility is set to GONE by FadeOutListener after this animation, not here.
                hintText.startAnimation(fadeOutAnimation);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 当前手势所在点的原始X坐标 */
    private float rawX;

    /** 当前手势所在点的原始Y坐标 */
    private float rawY;

    /** 手势按下时的原始X坐标 */
    private float downX;

    /** 手势按下时的原始Y坐标 */
    private float downY;

    /** 当前手势所在点与按下时的点的X距离 */
    private float deltaX;

    /** 当前手势所在点与按下时的点的Y距离 */
    private float deltaY;

    /** 滑动的距离阈值 */
    private float swipeThreshold = 250 * ScreenMetrics.scale;

    /** 是否水平滑动 */
    private boolean isHorizontalSwipe = false;

    /** 是否垂直滑动 */
    private boolean isVerticalSwipe = false;

    /**
     * Always returns true, so this view keeps receiving the rest of every gesture it accepts.
     */
    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // On down both deltas are zero. They are refreshed only on move, so up and cancel
                // use the values from the last move.
                deltaX = rawX - downX;
                deltaY = rawY - downY;

                showHint();

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag counts only along its locked axis: a 300 px vertical drag does not pass
                // the threshold while the gesture is locked horizontal.
                if (isHorizontalSwipe && Math.abs(deltaX) > swipeThreshold
                        || isVerticalSwipe && Math.abs(deltaY) > swipeThreshold) {
                    int x;
                    int y;

                    if (isHorizontalSwipe) {
                        x = (int) deltaX;
                    } else {
                        x = 0;
                    }
                    if (isVerticalSwipe) {
                        y = (int) deltaY;
                    } else {
                        y = 0;
                    }

                    // The translation is relative to the current margins, so it covers the rest of
                    // the screen. On a 720-wide screen, a 300 px drag right animates another 420
                    // px, and a 300 px drag left animates another -420 px.
                    final TranslateAnimation anim = new TranslateAnimation(0,
                            isHorizontalSwipe ?
                                (x > 0 ? ScreenMetrics.screenWidth - x : -ScreenMetrics.screenWidth - x) : 0,
                            0,
                            isVerticalSwipe ?
                                (y > 0 ? ScreenMetrics.screenHeight - y : -ScreenMetrics.screenHeight - y) : 0);
                    anim.setDuration(300);
                    anim.setInterpolator(new AccelerateInterpolator());
                    // SlideEndListener then moves the margins off screen; without it the view
                    // would reappear at its dragged margins when the animation ends.
                    anim.setAnimationListener(new SlideEndListener(this));

                    startAnimation(anim);
                } else {
                    int x;
                    int y;

                    if (isHorizontalSwipe) {
                        x = (int) deltaX;
                    } else {
                        x = 0;
                    }
                    if (isVerticalSwipe) {
                        y = (int) deltaY;
                    } else {
                        y = 0;
                    }
                    // The margins are reset first and the animation starts from the old offset, so
                    // the view seems to spring back from where it was released, with an overshoot.
                    updatePosition(0, 0);

                    final TranslateAnimation anim = new TranslateAnimation(x, 0,
                            y, 0);
                    anim.setDuration(300);
                    anim.setInterpolator(new OvershootInterpolator());
                    startAnimation(anim);
                }

                // The axis lock is cleared so the next gesture chooses its axis again.
                isHorizontalSwipe = false;
                isVerticalSwipe = false;
                hideHint();

                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = rawX - downX;
                deltaY = rawY - downY;

                // The axis is chosen once per gesture, by the larger delta once it passes
                // touchSlop. With a slop of 16, a move of 20 px across and 5 px down locks the
                // gesture horizontal.
                if (!isHorizontalSwipe && !isVerticalSwipe) {
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        if (Math.abs(deltaX) > ScreenMetrics.touchSlop) {
                            Log.i("Go Locker Theme", "mIsLeftRight");
                            isHorizontalSwipe = true;
                        }
                    } else {
                        if (Math.abs(deltaY) > ScreenMetrics.touchSlop) {
                            Log.i("Go Locker Theme", "mIsUpDown");
                            isVerticalSwipe = true;
                        }
                    }
                }

                int x;
                int y;

                if (isHorizontalSwipe) {
                    x = (int) deltaX;
                } else {
                    x = 0;
                }
                if (isVerticalSwipe) {
                    y = (int) deltaY;
                } else {
                    y = 0;
                }
                // Until an axis is chosen both offsets stay 0, so small jitter does not move the
                // view.
                updatePosition(x, y);

                if (isHorizontalSwipe && Math.abs(deltaX) > swipeThreshold
                        || isVerticalSwipe
                        && Math.abs(deltaY) > swipeThreshold) {
                    // LockSettings.mode counts consecutive moves past the threshold. Vibration,
                    // when quake is on, fires only while mode is still 0, which is the first move
                    // across. Dropping back below the threshold resets the count, so crossing
                    // again vibrates again.
                    if (LockSettings.quake && LockSettings.mode == 0) {
                        UnlockBroadcasts.vibrate(getContext());
                    }
                    LockSettings.mode++; // 将模式加1，以避免重复执行振动效果
                } else {
                    LockSettings.mode = 0;
                }
                break;
            default:
                break;
        }

        return true;
    }

    final void updatePosition(final int dx, final int dy) {
        Log.i("Go Locker Theme", "updatePositiont:" + dx + "," + dy);
        // The cast needs a FrameLayout parent; since RootView places this view at the top-left,
        // the margins are its offset from rest.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.leftMargin = dx;
        params.topMargin = dy;
        requestLayout();
    }

    @Override
    public final void onStart(final Bundle bundle) {
        // Each lifecycle callback runs BaseView's handling first, then forwards it to the
        // notification panel.
        super.onStart(bundle);
        if (scrollContent != null) {
            scrollContent.onStart(bundle);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (scrollContent != null) {
            scrollContent.onResume();
        }

        // Every resume puts the view back at rest, which also brings it back after a completed
        // slide-out.
        updatePosition(0, 0);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (scrollContent != null) {
            scrollContent.onPause();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (scrollContent != null) {
            scrollContent.onStop();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (scrollContent != null) {
            scrollContent.onDestroy();
        }
    }

    @Override
    public final void onMonitor(final Bundle bundle) {
        super.onMonitor(bundle);
        if (scrollContent != null) {
            scrollContent.onMonitor(bundle);
        }
    }
}
