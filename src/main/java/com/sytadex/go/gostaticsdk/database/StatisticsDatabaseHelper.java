package com.sytadex.go.gostaticsdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The statistics queue: one table of the entries waiting to be sent, a column per entry field.
 */
public final class StatisticsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * These names must match the columns created in onCreate.
     */
    public static final String TABLE_NAME = "statistics";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_HANDLED = "handled";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_TAG = "tag";
    public static final String COLUMN_ERROR_CODE = "error_code";
    public static final String COLUMN_HOST = "host";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_SOURCE = "source";
    public static final String COLUMN_SEND_TYPE = "send_type";
    public static final String COLUMN_EXTRA = "extra";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_ENABLED = "enabled";
    public static final String COLUMN_SENT = "sent";
    public static final String COLUMN_FLAG = "flag";

    public StatisticsDatabaseHelper(Context context) {
        // Raising this version runs onUpgrade, which does nothing, so an existing table keeps its
        // old columns.
        super(context, "statistics.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key column is declared, so rows are told apart only by SQLite's rowid, which insert
        // returns.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_TYPE + " INTEGER, " + COLUMN_TIME + " INTEGER, "
                + COLUMN_NAME + " TEXT, " + COLUMN_HANDLED + " INTEGER, " + COLUMN_VALUE + " TEXT, "
                + COLUMN_CONTENT + " TEXT, " + COLUMN_TAG + " TEXT, " + COLUMN_ERROR_CODE + " INTEGER, "
                + COLUMN_HOST + " TEXT, " + COLUMN_COUNT + " INTEGER, " + COLUMN_URL + " TEXT, "
                + COLUMN_SOURCE + " TEXT, " + COLUMN_SEND_TYPE + " INTEGER, " + COLUMN_EXTRA + " TEXT, "
                + COLUMN_PRIORITY + " INTEGER, " + COLUMN_ENABLED + " INTEGER, " + COLUMN_SENT + " INTEGER, "
                + COLUMN_FLAG + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Returns the new row's id, or -1 when the row could not be written. */
    public long insert(String table, ContentValues values) {
        // With no null-column hack, empty values fail and return -1.
        return getWritableDatabase().insert(table, null, values);
    }

    public Cursor query(String table) {
        // Returns all rows and columns in no set order. The caller must close the cursor.
        return getReadableDatabase().query(table, null, null, null, null, null, null);
    }

    public int delete(String table, String whereClause) {
        // A null whereClause deletes every row. There are no bind arguments, so values go in the
        // clause text. Returns the number of rows removed.
        return getWritableDatabase().delete(table, whereClause, null);
    }
}
