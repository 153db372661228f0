/*
 * A lazily created, process-wide singleton that holds a map of soft-referenced bitmaps and a
 * second map, both emptied by release. getInstance is synchronized, so concurrent first calls
 * share one instance. release drops the singleton before clearing, so a later getInstance builds a
 * fresh, empty cache rather than returning this one.
 */
package com.evrotia.goscreenlock.theme.living.getjar.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;

public final class BitmapCache {
    private static BitmapCache instance = null;
    private static Canvas canvas = null;

    protected int width = 0;
    protected int height = 0;

    private HashMap softBitmaps;

    private HashMap drawables;

    private BitmapCache() {
        softBitmaps = new HashMap(50);
        drawables = new HashMap(50);
    }

    public synchronized static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }

        return instance;
    }

    private synchronized static void clearInstance() {
        instance = null;
    }

    /**
     * Each softBitmaps value is cast to a SoftReference to a Bitmap. A reference the garbage
     * collector has already cleared yields null and is skipped, and a bitmap that is already
     * recycled is not recycled again.
     */
    public final void release() {
        BitmapCache.clearInstance();
        if (softBitmaps != null) {
            Collection c = softBitmaps.values();
            for (Object ref : c) {
                if (ref != null) {
                    Bitmap b = (Bitmap) ((SoftReference) ref).get();
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
            }
            softBitmaps.clear();
        }

        if (drawables != null) {
            drawables.clear();
        }
    }
}
