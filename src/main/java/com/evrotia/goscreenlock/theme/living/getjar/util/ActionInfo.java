package com.evrotia.goscreenlock.theme.living.getjar.util;

import android.app.PendingIntent;

public final class ActionInfo {
    public long timestamp = -1;
    public String title;
    public PendingIntent pendingIntent;
    public String packageName;
    public String className;
    public int type;
}
