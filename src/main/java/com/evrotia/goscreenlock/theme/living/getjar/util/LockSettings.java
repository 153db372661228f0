/*
 * A process-wide static snapshot of lock screen settings and phone state, filled from a Bundle by
 * load. Fields keep their defaults until load runs, and a null bundle leaves them untouched.
 */
package com.evrotia.goscreenlock.theme.living.getjar.util;

import android.os.Bundle;

public final class LockSettings {
    public static boolean displayDate = true;
    public static String dateFormat = null;
    public static boolean lockSound = true;
    public static boolean unlockSound = true;
    public static boolean quake = true;
    public static int mode = 0;
    public static String themeName = null;
    public static boolean time24h = false;
    public static int callState = 0;
    public static int smsState = 0;
    public static int batteryState = 0;
    public static int batteryLevel = 100;
    public static boolean lockBackground = true;
    public static boolean fullScreen = false;

    /**
     * Of these four flags, load sets only weatherServiceOpened; mode is not read from the bundle
     * either.
     */
    public static boolean weatherServiceOpened = false;
    public static boolean resumed = false;
    public static boolean extraFlagQ = false;
    public static boolean extraFlagR = false;

    /**
     * Missing keys read as false, 0 or null, so a partial bundle still overwrites defaults. For
     * example, a bundle without batterylevel sets batteryLevel to 0, not 100, and one without
     * isdisplaydate turns displayDate off.
     */
    public static void load(Bundle bundle) {
        if (bundle != null) {
            displayDate = bundle.getBoolean("isdisplaydate");
            dateFormat = bundle.getString("dateformat");
            lockSound = bundle.getBoolean("islocksound");
            unlockSound = bundle.getBoolean("isunlocksound");
            quake = bundle.getBoolean("isquake");
            themeName = bundle.getString("name");
            // istime24 is an int flag: only the value 1 selects 24-hour time.
            time24h = bundle.getInt("istime24") == 1;
            callState = bundle.getInt("call");
            smsState = bundle.getInt("sms");
            batteryState = bundle.getInt("batterystate");
            batteryLevel = bundle.getInt("batterylevel");
            // lockbg is inverted: 0 turns lockBackground on and any other value turns it off. A
            // missing key reads as 0, so it turns the background on.
            lockBackground = bundle.getInt("lockbg") == 0;
            fullScreen = bundle.getBoolean("isfullscreen");

            weatherServiceOpened = bundle.getBoolean("isweatherserviceopened");
        }
    }
}
