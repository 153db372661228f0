/*
 * Copies the current display's metrics into static fields so drawing code can read them without a
 * Context. resetDensity takes density, scaled density, pixel size and dpi from the resources, then
 * the scaled touch slop and the status bar height. Until it runs, density stays 1.0 and touchSlop
 * stays 15. getStatusBarHeight looks up the platform's internal dimension id by reflection and
 * stores the pixel size in statusBarHeight.
 */
package com.evrotia.goscreenlock.theme.living.getjar.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class DisplayUtils {
    public static float density = 1.0f;
    public static float scaledDensityValue;
    public static int widthPixels;
    public static int heightPixels;
    public static int densityDpi;
    public static int touchSlop = 15;
    public static int statusBarHeight;

    public static void resetDensity(Context context) {
        // Without a context or its resources, every field keeps its previous value.
        if (context == null || context.getResources() == null) {
            return;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        scaledDensityValue = metrics.scaledDensity;

        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
        densityDpi = metrics.densityDpi;
        // Only Errors are caught here; getStatusBarHeight handles its own exceptions, so a failed
        // lookup leaves statusBarHeight as it was.
        try {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            if (configuration != null) {
                touchSlop = configuration.getScaledTouchSlop();
            }
            DisplayUtils.getStatusBarHeight(context);
        } catch (Error e) {
            Log.i("DrawUtils", "resetDensity has error" + e.getMessage());
        }
    }

    /**
     * 利用反射获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbar = 0;
        // The id is a public static int field, read through an instance and converted through its
        // string form. Any exception, such as a missing class or field, makes the method return 0
        // and leaves statusBarHeight unchanged.
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(x);
            statusBarHeight = sbar;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    private static Class dimenClass = null;
    private static Method statusBarField = null;
    private static Method statusBarGetter = null;

    public static float lastWidth = -1;
    public static float lastHeight = -1;
}
