/*
 * Every broadcast carries this theme's package name and an integer type for the receiver. Type 0
 * means neither a target nor an intent is given, 1 a package name, 3 an Intent and 4 a
 * PendingIntent. An Intent or PendingIntent is wrapped in a Bundle under shareIntent. The class
 * also formats the current date through DateFormatter and plays one short vibration.
 */
package com.evrotia.goscreenlock.theme.living.getjar.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

import com.evrotia.goscreenlock.theme.living.getjar.DateFormatter;

import java.util.Date;

/**
 * Builds the unlock broadcasts sent to com.evrotia.goscreenlock.unlock.
 */
public final class UnlockBroadcasts {
    public static int defaultWidth = 480;
    public static int defaultHeight = 800;
    public static float scale = 1.0f;
    public static int retryDelay = 25;
    public static boolean debug = false;

    /**
     * Uses the time at each call, so repeated calls track the clock.
     */
    public static String formatDateString(String formatString, Context context) {
        return DateFormatter.format(formatString, new Date(), context).toString();
    }

    public static void sendAction(Context context, String packageName) {
        sendActionWithIntent(context, packageName, null);
    }

    /**
     * An intent takes precedence over the package name. With both given, type is 3, yet
     * packageName is still sent as the action extra.
     */
    public static void sendActionWithIntent(Context context, String packageName, Intent intent) {
        Intent actionIntent = new Intent("com.evrotia.goscreenlock.unlock");

        actionIntent.putExtra("theme", context.getPackageName());
        if (intent != null) {
            actionIntent.putExtra("type", 3);
            Bundle b = new Bundle();
            b.putParcelable("shareIntent", intent);
            actionIntent.putExtra("shareIntent", b);
        } else {
            if (packageName != null)
                actionIntent.putExtra("type", 1);
            else {
                actionIntent.putExtra("type", 0);
            }

        }
        actionIntent.putExtra("action", packageName);
        // The casts select the String overload of putExtra, so these extras are present with null
        // values rather than absent.
        actionIntent.putExtra("pkgname", (String)null);
        actionIntent.putExtra("classname", (String)null);

        context.sendBroadcast(actionIntent);
    }

    /**
     * A null context sends nothing. Unlike sendActionWithIntent, the action, pkgname and classname
     * extras here are empty strings, not null.
     */
    public static void sendPendingIntent(Context context, PendingIntent intent) {
        if (context != null) {
            Intent actionIntent = new Intent("com.evrotia.goscreenlock.unlock");

            actionIntent.putExtra("theme", context.getPackageName());
            if (intent != null) {
                actionIntent.putExtra("type", 4);
                Bundle bundle = new Bundle();
                bundle.putParcelable("shareIntent", intent);
                actionIntent.putExtra("shareIntent", bundle);

            } else {
                actionIntent.putExtra("type", 0);
            }

            actionIntent.putExtra("action", "");
            actionIntent.putExtra("pkgname", "");
            actionIntent.putExtra("classname", "");

            context.sendBroadcast(actionIntent);
        }
    }

    public static void vibrate(Context context) {

        // Entries alternate off and on times in milliseconds: wait 50, then vibrate 50. A repeat
        // index of -1 plays the pattern once.
        long[] pattern = { 50, 50 }; // OFF/ON/OFF/ON...
        Vibrator vb = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vb.vibrate(pattern, -1);
    }

}
