package dialog.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The payment library's database, with the table "messages" of its payments. One instance serves
 * the whole process and counts its users: each getDatabase() or getWritableDatabase() wants a
 * close(), and the database really closes when the last user closes it.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private int users = 0;

    private DatabaseHelper(Context context) {
        super(context, "fortumo_payments.db", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Takes the application context, so the process-wide instance holds on to no activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, service_id TEXT,"
                + " app_id TEXT, user_id TEXT, shortcode TEXT, keyword TEXT, pricecode TEXT,"
                + " product TEXT, service_name TEXT, billing_status INTEGER, optin_status INTEGER,"
                + " optin_keyword TEXT, optin_shortcode TEXT, optin_mtpattern TEXT,"
                + " optin_mopattern TEXT, created_at INTEGER, updated_at INTEGER, product_type INTEGER,"
                + " credit_name TEXT, credit_amount TEXT, price_currency TEXT, price_amount TEXT,"
                + " confirm_pattern TEXT, failed_pattern TEXT, sku TEXT, request_id TEXT)");
    }

    /**
     * Only version 1 exists. Raising the version without adding code here leaves existing tables
     * as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Counts as a user, like getWritableDatabase, and needs a matching close().
     */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        users++;
        return super.getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // Extra closes cannot push the count below zero. The count resets, so the next open starts
        // again at one.
        if (--users <= 0) {
            users = 0;
            super.close();
        }
    }
}
