package com.evrotia.goscreenlock.theme.living.getjar.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The FrameLayout twin of LifecycleLayout: passes every lifecycle call on to direct children that
 * implement WidgetLifecycle.
 */
public class BaseView extends FrameLayout implements WidgetLifecycle {
    /**
     * Codes that only pick which call forward makes.
     */
    private static final int RESUME = 0, START = 1, PAUSE = 2, STOP = 3, DESTROY = 4, MONITOR = 5,
            WEATHER = 6;

    public BaseView(Context context) {
        super(context);
    }

    public void onResume() {
        forward(RESUME, null);
    }

    /**
     * The same bundle goes unchanged to every child.
     */
    public void onStart(Bundle bundle) {
        forward(START, bundle);
    }

    public void onPause() {
        forward(PAUSE, null);
    }

    public void onStop() {
        forward(STOP, null);
    }

    public void onDestroy() {
        forward(DESTROY, null);
    }

    public void onMonitor(Bundle b) {
        forward(MONITOR, b);
    }

    public void updateWeatherInfos(Bundle b) {
        forward(WEATHER, b);
    }

    private void forward(int call, Bundle bundle) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Children without the interface are skipped, and grandchildren are never reached.
            if (!(child instanceof WidgetLifecycle)) {
                continue;
            }
            WidgetLifecycle widget = (WidgetLifecycle) child;
            switch (call) {
                case RESUME: widget.onResume(); break;
                case START: widget.onStart(bundle); break;
                case PAUSE: widget.onPause(); break;
                case STOP: widget.onStop(); break;
                case DESTROY: widget.onDestroy(); break;
                case MONITOR: widget.onMonitor(bundle); break;
                // WEATHER lands here, but so would any other code.
                default: widget.updateWeatherInfos(bundle); break;
            }
        }
    }
}
