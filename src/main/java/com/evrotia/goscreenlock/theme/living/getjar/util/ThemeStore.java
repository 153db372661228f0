/*
 * Keeps the selected theme index in a static field and copies it to and from MyProvider's stored
 * value.
 */
package com.evrotia.goscreenlock.theme.living.getjar.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public final class ThemeStore {

    public static int themeIndex = 0;

    /**
     * Reads the first row's column as a string and parses it. On any exception themeIndex keeps
     * its value, and the cursor is closed either way.
     */
    public static void loadFromProvider(Context context) {
        Cursor cursor = context.getContentResolver().query(MyProvider.contentUri, null, null, null,
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    themeIndex = Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex(MyProvider.columns[0])));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }

        }
    }

    public static void saveToProvider(Context context) {
        ContentValues values = new ContentValues();
        // The provider stores this as an int under f_backgroundIndex_key. The uri that insert
        // returns is ignored.
        values.put(MyProvider.columns[0], themeIndex);
        context.getContentResolver().insert(MyProvider.contentUri, values);
    }

}
