package com.sytadex.go.gostaticsdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sytadex.go.gostaticsdk.model.StatisticsEntry;

import java.util.LinkedList;

public final class StatisticsDao {
    private StatisticsDatabaseHelper database;

    public StatisticsDao(Context context) {
        this.database = new StatisticsDatabaseHelper(context);
    }

    /**
     * A new row always starts with handled false. The state and retryCount fields are not stored.
     * The entry is marked loaded only when insert returns a value above 0.
     */
    public final void insert(StatisticsEntry statisticsEntry) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(StatisticsDatabaseHelper.COLUMN_TYPE, statisticsEntry.type);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_TIME, statisticsEntry.time);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_NAME, statisticsEntry.name);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_HANDLED, false);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_VALUE, statisticsEntry.value);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_CONTENT, statisticsEntry.content);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_TAG, statisticsEntry.tag);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_ERROR_CODE, statisticsEntry.errorCode);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_HOST, statisticsEntry.host);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_COUNT, statisticsEntry.count);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_URL, statisticsEntry.url);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_SOURCE, statisticsEntry.source);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_SEND_TYPE, statisticsEntry.sendType);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_EXTRA, statisticsEntry.extra);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_PRIORITY, statisticsEntry.priority);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_ENABLED, statisticsEntry.enabled);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_SENT, statisticsEntry.sent);
        contentValues.put(StatisticsDatabaseHelper.COLUMN_FLAG, statisticsEntry.flag);
        if (this.database.insert(StatisticsDatabaseHelper.TABLE_NAME, contentValues) > 0) {
            statisticsEntry.markLoaded();
        }
    }

    /**
     * Returns null if no cursor comes back, or if the query throws before the list exists. An
     * exception while reading returns the entries read so far. The cursor and database are closed
     * on every path.
     */
    public final LinkedList queryAll() {
        LinkedList linkedList = null;
        Cursor cursor = null;
        try {
            cursor = this.database.query(StatisticsDatabaseHelper.TABLE_NAME);
            if (cursor != null) {
                linkedList = new LinkedList();
                // Rewinds to before the first row so the loop's moveToNext also visits the first
                // row.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    StatisticsEntry statisticsEntry = new StatisticsEntry();
                    statisticsEntry.load(cursor);
                    linkedList.add(statisticsEntry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.database.close();
        }
        return linkedList;
    }

    public final void delete(StatisticsEntry statisticsEntry) {
        // Matches on time alone, so every row with this timestamp is deleted, not just this
        // entry's row.
        this.database.delete(StatisticsDatabaseHelper.TABLE_NAME, new StringBuilder(String.valueOf(StatisticsDatabaseHelper.COLUMN_TIME)).append("=").append(statisticsEntry.time).toString());
    }
}
