package com.renrafen.lib.autotestlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The event log database at the given path, with the table testlog that AutoTestManger writes.
 */
public class LogDbHelper extends SQLiteOpenHelper {

    public LogDbHelper(Context context, String dbPath) {
        super(context, dbPath, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE testlog (_id INTEGER PRIMARY KEY, eventName TEXT, eventValue TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
