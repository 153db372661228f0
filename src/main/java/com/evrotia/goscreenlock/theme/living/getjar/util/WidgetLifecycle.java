/*
 * Callbacks a widget implements to receive lifecycle phases, monitor bundles and weather updates,
 * which LifecycleLayout forwards to its children.
 */
package com.evrotia.goscreenlock.theme.living.getjar.util;

import android.os.Bundle;

public interface WidgetLifecycle {
    public void onResume();

    public void onStart(Bundle bundle);

    public void onPause();

    public void onStop();

    public void onDestroy();

    public void onMonitor(Bundle b);

    public void updateWeatherInfos(Bundle b);
}
