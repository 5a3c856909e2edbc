/*
 * Opens the shared test-configuration database at a fixed absolute external-storage path, and
 * returns null when the file is absent or cannot be opened.
 */
package com.renrafen.lib.autotestlib.db;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DatabaseUtils {
    private static String sDbPath = "/storage/emulated/0/Android/data"
            + "/com.example.autotestconfig/files/databases/autotest.db";

    public static SQLiteDatabase openDatabase(){
        SQLiteDatabase base = null;
        try {
            // Checking that the file exists first stops openOrCreateDatabase from creating an
            // empty database when no config is installed.
            if (new File(sDbPath).exists()) {
                base = SQLiteDatabase.openOrCreateDatabase(sDbPath, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base;
    }
}
