/*
 * Opens the events database through one process-wide helper built on the application context. The
 * helper creates the single-column table when the database file is first made.
 */
package com.zaltanex.gamesdk.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The events database: one table zaltanex_event with one column event_data (EventStore inserts
 * without a column list).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "zaltanex_event.db", null, 1);
    }

    /**
     * Keeping only the application context stops the singleton from holding an activity. The first
     * caller's context is the one kept.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * EventStore closes the database after each use, on the caller's thread and on the upload's
     * callback thread: each caller gets its own reference, so one close does not end another's use.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        // super hands every caller the same cached database object; this extra reference is what
        // that caller's close gives back.
        db.acquireReference();
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL("CREATE TABLE zaltanex_event(event_data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
