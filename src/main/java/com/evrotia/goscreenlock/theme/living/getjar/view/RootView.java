/*
 * Acts as the top container: it turns host lifecycle callbacks into settings and screen metrics,
 * and relays each callback to every direct child that implements WidgetLifecycle. onStart has to
 * come first, because it loads LockSettings from the bundle and fills ScreenMetrics before it
 * builds the SlideUnlockView whose sizes read them. onMonitor stores call, SMS and battery values
 * in LockSettings before relaying. onDestroy pauses, releases the shared BitmapCache and then
 * destroys the children.
 */
package com.evrotia.goscreenlock.theme.living.getjar.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.living.getjar.util.BitmapCache;
import com.evrotia.goscreenlock.theme.living.getjar.util.DisplayUtils;
import com.evrotia.goscreenlock.theme.living.getjar.util.LockSettings;
import com.evrotia.goscreenlock.theme.living.getjar.util.ScreenMetrics;
import com.evrotia.goscreenlock.theme.living.getjar.util.WidgetLifecycle;

/**
 * <br>类描述:根View
 */
public class RootView extends FrameLayout implements WidgetLifecycle {

    public RootView(Context context) {
        super(context);
        DisplayUtils.resetDensity(context);
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayUtils.resetDensity(context);
    }

    /**
     * <br>功能简述:更新背景
     */
    public void updateBG() {
        boolean lockBackground = LockSettings.lockBackground;
    }

    @Override
    public void onMonitor(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String type = bundle.getString("type");
        // Each known type copies the int stored under "param" into LockSettings. Any other type
        // changes nothing here, but the bundle is still relayed to the children.
        if (type.equals("call")) {
            LockSettings.callState = bundle.getInt("param");
        } else if (type.equals("sms")) {
            LockSettings.smsState = bundle.getInt("param");
        } else if (type.equals("batterystate")) {
            LockSettings.batteryState = bundle.getInt("param");
        } else if (type.equals("batterylevel")) {
            LockSettings.batteryLevel = bundle.getInt("param");
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof WidgetLifecycle) {
                ((WidgetLifecycle) child).onMonitor(bundle);
            }
        }

    }

    @Override
    public void onStart(Bundle bundle) {
        // Without a bundle nothing is set up, so no child view is created.
        if (bundle == null) {
            return;
        }

        LockSettings.load(bundle);

        // Metrics are scaled against a 720x1280 reference. For a 1080x1920 screen in full-screen
        // mode, scale and scaledDensity are both 1.5. With a 75 px status bar the height becomes
        // 1845 and scaledDensity about 1.44.
        ScreenMetrics.screenWidth = DisplayUtils.widthPixels;
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        if (LockSettings.fullScreen) {
            ScreenMetrics.screenHeight = DisplayUtils.heightPixels;
        } else {
            ScreenMetrics.screenHeight = DisplayUtils.heightPixels - statusBarHeight;
        }
        ScreenMetrics.scale = ScreenMetrics.screenWidth / 720f;
        ScreenMetrics.scaledDensity = ScreenMetrics.screenHeight / 1280f;

        ScreenMetrics.touchSlop = ViewConfiguration
                .get(getContext()).getScaledTouchSlop();

        // The layout params must already exist here, so the view has to be attached to a parent
        // before onStart. Its size is then forced to the computed screen area.
        getLayoutParams().height = ScreenMetrics.screenHeight;
        getLayoutParams().width = ScreenMetrics.screenWidth;
        requestLayout();

        // Created only after ScreenMetrics is filled, because its layout, hint position and swipe
        // threshold are computed at construction.
        SlideUnlockView slideUnlockView = new SlideUnlockView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ScreenMetrics.screenWidth, ScreenMetrics.screenHeight,
                Gravity.TOP | Gravity.LEFT);
        addView(slideUnlockView, params);

        updateBG();

        // Relaying after addView means the new SlideUnlockView also receives this onStart.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof WidgetLifecycle) {
                ((WidgetLifecycle) child).onStart(bundle);
            }
        }
    }

    @Override
    public void onResume() {
        // The global resumed flag is set before the children resume, and onPause clears it before
        // they pause.
        LockSettings.resumed = true;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof WidgetLifecycle) {
                ((WidgetLifecycle) child).onResume();
            }
        }
    }

    @Override
    public void onPause() {
        LockSettings.resumed = false;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof WidgetLifecycle) {
                ((WidgetLifecycle) child).onPause();
            }
        }
    }

    @Override
    public void onStop() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof WidgetLifecycle) {
                ((WidgetLifecycle) child).onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pausing first clears the resumed flag and gives every child onPause before onDestroy.
        onPause();

        BitmapCache.getInstance().release();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof WidgetLifecycle) {
                ((WidgetLifecycle) child).onDestroy();
            }
        }

    }

    @Override
    public void updateWeatherInfos(Bundle bundle) {
        // Weather data is passed through unchanged; this view keeps none of it.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof WidgetLifecycle) {
                ((WidgetLifecycle) child).updateWeatherInfos(bundle);
            }
        }
    }

}
