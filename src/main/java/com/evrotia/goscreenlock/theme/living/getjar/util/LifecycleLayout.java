/*
 * A LinearLayout that forwards each lifecycle, monitor and weather call, in child order, to those
 * direct children that implement WidgetLifecycle. Other children are skipped. A nested layout of
 * this type passes the call further down, so one call on the root reaches every listening widget
 * beneath a chain of such layouts. The layout keeps no state of its own, and the order of phases
 * is set by whoever calls it.
 */
package com.evrotia.goscreenlock.theme.living.getjar.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class LifecycleLayout extends LinearLayout implements WidgetLifecycle {

    public LifecycleLayout(Context context) {
        super(context);
    }

    public void onResume() {
        // The count is read once before the loop, so a handler that adds or removes children
        // changes which views the later indices reach.
        final int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child instanceof WidgetLifecycle) {
                ((WidgetLifecycle)child).onResume();
            }
        }
    }

    /**
     * The same bundle object goes to every child, so a change one child makes to it is seen by the
     * children after it.
     */
    public void onStart(Bundle bundle) {
        final int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child instanceof WidgetLifecycle) {
                ((WidgetLifecycle)child).onStart(bundle);
            }
        }
    }

    public void onPause() {
        final int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child instanceof WidgetLifecycle) {
                ((WidgetLifecycle)child).onPause();
            }
        }
    }

    public void onStop() {
        final int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child instanceof WidgetLifecycle) {
                ((WidgetLifecycle)child).onStop();
            }
        }
    }

    /**
     * Children are only notified here; none is removed from the layout.
     */
    public void onDestroy() {
        final int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child instanceof WidgetLifecycle) {
                ((WidgetLifecycle)child).onDestroy();
            }
        }
    }

    /**
     * As in onStart, every listening child receives the same bundle instance.
     */
    public void onMonitor(Bundle b) {
        final int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child instanceof WidgetLifecycle) {
                ((WidgetLifecycle)child).onMonitor(b);
            }
        }
    }

    /**
     * Weather data reaches only direct children implementing the interface; an ordinary view group
     * between this layout and a listening widget stops the call.
     */
    public void updateWeatherInfos(Bundle b) {
        final int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child instanceof WidgetLifecycle) {
                ((WidgetLifecycle)child).updateWeatherInfos(b);
            }
        }
    }
}
