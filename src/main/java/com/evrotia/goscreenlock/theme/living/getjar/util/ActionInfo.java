/*
 * Holds one action's title, content, package name, type and optional pending intent; infoId starts
 * at -1.
 */
package com.evrotia.goscreenlock.theme.living.getjar.util;

import android.app.PendingIntent;

public final class ActionInfo {
    public long infoId = -1;
    public String title;
    public PendingIntent pendingIntent;
    public String content;
    public String packageName;
    public int type;
}
