/*
 * Keeps one SQLite table that maps a skin type name to a theme identifier. upsertSkin writes a
 * type's theme by updating existing rows and inserting only when none matched. queryThemeUnique
 * reads the theme column back as a cursor, and deleteSkin removes a type's rows. All three match
 * on skin_type through a bound argument.
 */
package com.renrafen.matrix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

class SkinDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "matrix_skin";
    private static final int DB_VER = 1;
    public static final String TABLE_EXTRA_SKIN = "matrix_extra_skin";
    public static final String COLUMN_THEME_UNIQUE = "theme_unique";
    public static final String COLUMN_SKIN_TYPE = "skin_type";

    SkinDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_EXTRA_SKIN + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY , "
                + COLUMN_SKIN_TYPE + " TEXT ,"
                + COLUMN_THEME_UNIQUE + " TEXT " + " )");
    }

    /**
     * Dropping and recreating the table discards every stored skin choice when the version
     * changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXTRA_SKIN);
        onCreate(db);
    }

    /**
     * Synchronized on this helper instance, so the update-then-insert pair cannot interleave with
     * another synchronized write through the same helper.
     */
    protected synchronized void upsertSkin(String skinType, String themeUnique) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_SKIN_TYPE, skinType);
        cv.put(COLUMN_THEME_UNIQUE, themeUnique);
        SQLiteDatabase database = getWritableDatabase();
        try {
            int count = database.update(TABLE_EXTRA_SKIN, cv, COLUMN_SKIN_TYPE + " = " + "? ", new String[]{skinType});
            // No updated row means the type has not been stored yet, so a new row is added;
            // otherwise every matching row already holds the new theme.
            if (count <= 0) {
                database.insert(TABLE_EXTRA_SKIN, null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a cursor holding only the theme_unique column, empty when the type has no row; the
     * caller must close it.
     */
    protected Cursor queryThemeUnique(String skinType) {
        return getWritableDatabase().query(TABLE_EXTRA_SKIN, new String[]{COLUMN_THEME_UNIQUE}, COLUMN_SKIN_TYPE + " = " + "? ", new String[]{skinType}, null, null, null);
    }

    protected synchronized void deleteSkin(String skinType) {
        getWritableDatabase().delete(TABLE_EXTRA_SKIN, COLUMN_SKIN_TYPE + " = " + "? ", new String[]{skinType});
    }
}
