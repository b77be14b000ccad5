/*
 * Keeps event strings in the SQLite table zaltanex_event through a shared DatabaseHelper. Each
 * method opens the writable database, runs its work inside a transaction, commits it and closes
 * the database before returning. Rows carry only the event text, so deletion matches events by
 * their full string.
 */
package com.zaltanex.gamesdk.event;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

class EventStore {

    private DatabaseHelper databaseHelper;

    EventStore(Context ctx) {
        databaseHelper = DatabaseHelper.getInstance(ctx);
    }

    List<String> loadEvents() {
        List<String> events = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = db.rawQuery("SELECT event_data FROM zaltanex_event", null);
        // A null cursor leaves the list empty instead of failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndex("event_data"));
                events.add(data);
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Closing after every call means each later call reopens the database through
        // getWritableDatabase.
        db.close();
        return events;
    }

    void saveEvent(String event) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        // With no column list, SQLite requires the table to have exactly one column for this
        // single value to be accepted.
        db.execSQL("INSERT INTO zaltanex_event VALUES(?)", new Object[]{event});
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    void deleteEvents(List<String> events) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        for (String event : events) {
            // Removes every row equal to this text, so identical duplicate events all go with one
            // list entry.
            db.delete("zaltanex_event", "event_data=?", new String[]{event});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    void clearEvents() {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        // A null where clause deletes all rows in the table.
        db.delete("zaltanex_event", null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }
}
