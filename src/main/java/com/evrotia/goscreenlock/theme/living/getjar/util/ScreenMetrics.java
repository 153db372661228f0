/*
 * Static screen values with fixed defaults: 720 by 1280 pixels, scale 1, touch slop 10.
 */
package com.evrotia.goscreenlock.theme.living.getjar.util;

public final class ScreenMetrics {
    public static int screenWidth = 720;
    public static int screenHeight = 1280;
    public static float scale = 1.0f;
    public static float scaledDensity = 1.0f;

    public static float touchSlop = 10.0f;
}
