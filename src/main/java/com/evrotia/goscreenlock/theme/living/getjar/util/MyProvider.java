/*
 * A content provider that stores one integer setting, the background index, in private shared
 * preferences. query returns a one-row cursor holding the stored value, or 0 if none has been
 * saved. insert writes every known column present in the values. The uri, selection, projection
 * and sort arguments are ignored, and delete and update change nothing. ThemeStore reads and
 * writes it through contentUri.
 */
package com.evrotia.goscreenlock.theme.living.getjar.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class MyProvider extends ContentProvider {
	private final String prefsName = "com.evrotia.goscreenlock.theme.living.getjar.themedate";
	public static final Uri contentUri = Uri
			.parse("content://com.evrotia.goscreenlock.theme.living.getjar.util.setting.myprovider");
	/**
	 * Each column name also prefixes its preference key: f_backgroundIndex is stored under
	 * f_backgroundIndex_key.
	 */
	public static final String columns[] = { "f_backgroundIndex" };

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Context context = getContext().getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// The row holds an Integer; MatrixCursor returns it as a string through toString, which is
		// how ThemeStore reads it.
		Integer[] userData = { prefs.getInt(
				new StringBuilder(columns[0]).append("_key").toString(), 0) };
		MatrixCursor cursor = new MatrixCursor(columns);
		cursor.addRow(userData);
		return cursor;

	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Context context = getContext().getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		for (String column : columns) {
			// Only columns present with a non-null value are written. The value must be an
			// Integer, because the cast throws for any other type.
			if (values.get(column) != null) {
				editor.putInt(
						new StringBuilder(column).append("_key").toString(),
						(Integer) values.get(column));
			}
		}
		// commit writes synchronously, so a query made right after insert sees the new value.
		editor.commit();
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
