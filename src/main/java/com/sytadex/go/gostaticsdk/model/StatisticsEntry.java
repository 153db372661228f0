package com.sytadex.go.gostaticsdk.model;

import android.database.Cursor;

import com.sytadex.go.gostaticsdk.database.StatisticsDatabaseHelper;

public final class StatisticsEntry {
    public int count;
    public String content;
    public boolean enabled;
    public String extra;
    public String flag = "-1";
    public String host;
    public String name;
    public String source;
    public int state = 0;
    public int type;
    public long time;
    public String value;
    private boolean loaded = false;
    public int priority = 3;
    public String tag;
    public int errorCode;
    public boolean sent = false;
    public int retryCount = 0;
    public String url;
    public int sendType;

    /**
     * Fills only type, time, name, content, extra, priority and url; the other fields keep their
     * defaults. A null cursor leaves the entry unloaded.
     */
    public final void load(Cursor cursor) {
        if (cursor != null) {
            type = cursor.getInt(cursor.getColumnIndex(StatisticsDatabaseHelper.COLUMN_TYPE));
            time = cursor.getLong(cursor.getColumnIndex(StatisticsDatabaseHelper.COLUMN_TIME));
            name = cursor.getString(cursor.getColumnIndex(StatisticsDatabaseHelper.COLUMN_NAME));
            content = cursor.getString(cursor.getColumnIndex(StatisticsDatabaseHelper.COLUMN_CONTENT));
            extra = cursor.getString(cursor.getColumnIndex(StatisticsDatabaseHelper.COLUMN_EXTRA));
            priority = cursor.getInt(cursor.getColumnIndex(StatisticsDatabaseHelper.COLUMN_PRIORITY));
            url = cursor.getString(cursor.getColumnIndex(StatisticsDatabaseHelper.COLUMN_URL));
            loaded = true;
        }
    }

    /**
     * StatisticsDao.insert calls this after a successful insert, without reading the row back.
     */
    public final void markLoaded() {
        loaded = true;
    }

    public final boolean isLoaded() {
        return loaded;
    }
}
