/*
 * Shows an animated GIF shape as the full-size background, with a looping frame-animation button
 * in the top-right corner. Each tap on that button advances to the next of three shapes. Two
 * ImageViews take turns, so the new shape fades in on top while the button zooms and fades out.
 * The chosen index lives in ThemeStore: it is read from the provider on construction and written
 * back after each switch. onResume and onPause start and stop both animations, and onDestroy
 * recycles the GIF.
 */
package com.evrotia.goscreenlock.theme.living.getjar.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.living.getjar.R;
import com.evrotia.goscreenlock.theme.living.getjar.util.BaseView;
import com.evrotia.goscreenlock.theme.living.getjar.util.ScreenMetrics;
import com.evrotia.goscreenlock.theme.living.getjar.util.ThemeStore;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * <br>类描述:右上角有变化图标，点击切换三种形状，切换的时候有渐显渐隐。
 */
public final class AnimatedBackgroundView extends BaseView
        implements View.OnClickListener {
    // 右上角动画帧的图片资源
    private int[] replaceFrames = new int[] {
            R.drawable.living_replace_0,
            R.drawable.living_replace_1,
            R.drawable.living_replace_2,
            R.drawable.living_replace };

    // 右上角动画的尺寸
    private int frameSize = (int) (75 * ScreenMetrics.scale);

    // 三种形状的动画
    private int[] shapeResources = new int[] {
            R.drawable.living_blue_square_xs,
            R.drawable.living_green_hexagon_xs,
            R.drawable.living_purple_circle_xs,
    };

    /**
     * Checked by onClick so that a tap during a running switch is ignored; this class only ever
     * sets it to true.
     */
    boolean busy = false;	// 是否正在切换形状

    private ImageView currentImage;	// 当前背景形状对应的图片

    /**
     * previousImage and spareImage let two ImageViews take turns: each switch reuses the view that
     * showed the shape before last instead of adding another, so there are at most two shape
     * views.
     */
    private ImageView previousImage;	// 上一个形状的图片
    private ImageView spareImage;	// 暂存图片

    private ImageView frameView;	// 动画帧对应的图片

    private AnimationDrawable frameAnimation;	// 动画对象

    private AnimationSet transition;	// 形状切换的动画

    /**
     * Only the GIF of the current shape is held; on a switch the old one is paused and this
     * reference is replaced.
     */
    private GifDrawable gifDrawable;

    public AnimatedBackgroundView(Context context) {
        super(context);
        ThemeStore.loadFromProvider(getContext());
        currentImage = new ImageView(getContext());
        // themeIndex indexes shapeResources directly, so after loading from the provider it has to
        // be in the range 0 to 2.
        gifDrawable = loadGif(shapeResources[ThemeStore.themeIndex]);
        currentImage.setBackgroundDrawable(gifDrawable);
        addView(currentImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        frameView = new ImageView(getContext());
        frameView.setOnClickListener(this);
        frameAnimation = new AnimationDrawable();
        for (int index : replaceFrames) {
            // Four frames at 200 ms each make an 800 ms loop, which repeats because one-shot is
            // turned off.
            frameAnimation.addFrame(getResources().getDrawable(index), 200);
        }
        frameAnimation.setOneShot(false);
        frameView.setBackgroundDrawable(frameAnimation);
        // The button is frameSize square: 75 px at the 720-wide reference, or 112 px when
        // ScreenMetrics.scale is 1.5. That field is computed at construction, so scale must be set
        // before this view is built.
        this.addView(frameView, new FrameLayout.LayoutParams(frameSize, frameSize, Gravity.RIGHT | Gravity.TOP));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The null checks cover a failed GIF load and the state after onDestroy, which clears both
        // references.
        if (frameAnimation != null) {
            frameAnimation.start();
        }
        if (gifDrawable != null) {
            gifDrawable.start();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
        if (gifDrawable != null) {
            gifDrawable.pause();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (frameAnimation != null) {
            frameAnimation = null;
        }
        if (gifDrawable != null) {
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }

    /**
     * Returns null when the resource is missing or unreadable, after printing the stack trace. The
     * caller then sets a null background, and the later start and pause calls are skipped by their
     * null checks.
     */
    private GifDrawable loadGif(int resource) {
    	GifDrawable drawable = null;
    	try {
			drawable = new GifDrawable(getResources(), resource);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
    }
    
    @Override
    public final void onClick(final View v) {
        if (frameView == v && !busy) {
        	// Cycles through the shapes: with three entries, index 2 wraps back to 0.
        	ThemeStore.themeIndex = (ThemeStore.themeIndex + 1) % (shapeResources.length);
            // On the first tap there is no previous view, so no spare is available and a new
            // ImageView is created below. From the second tap on, the view shown before last is
            // reused as the new current view.
            if (previousImage != null) {
                spareImage = previousImage;
            }
            previousImage = currentImage;
            currentImage = spareImage;
            spareImage = null;

            if (currentImage == null) {
                currentImage = new ImageView(getContext());
                this.addView(currentImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else {
                // A reused view sits behind the one on screen in z-order, so it is raised to cover
                // it while fading in.
                currentImage.bringToFront();
            }
            if (gifDrawable != null) {
                gifDrawable.pause();
            }
            gifDrawable = loadGif(shapeResources[ThemeStore.themeIndex]);
            currentImage.setBackgroundDrawable(gifDrawable);

            busy = true;	// 正在切换形状
            // Built once and reused: a 1000 ms scale from 1x to 10x, pivoted at the button's
            // top-right corner, combined with a fade from opaque to transparent.
            if (transition == null) {
                transition = new AnimationSet(true);
                transition.setDuration(1000);
                ScaleAnimation anim = new ScaleAnimation(1.0f, 10.0f, 1.0f, 10.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                anim.setDuration(1000);
                transition.addAnimation(anim);
                AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                alphaAnim.setDuration(1000);
                transition.addAnimation(alphaAnim);
                
                transition.setAnimationListener(new CycleEndListener(this));
            }
            // The button is raised above the new shape view so that its zoom-out is drawn on top.
            frameView.bringToFront();
            frameView.startAnimation(transition);

            // The new shape fades in from transparent to opaque over the same 1000 ms.
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(1000);
            anim.setAnimationListener(new ImageFadeInListener(this));
            currentImage.startAnimation(anim);
            
            // The new index is saved as soon as the switch starts, not when the animations end.
            ThemeStore.saveToProvider(getContext());
        }
    }
}
