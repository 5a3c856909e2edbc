/*
 * Declares the table operations a content provider calls. query takes SQL-style clauses down to
 * groupBy, having and orderBy, and its Cursor goes to cursor2List for typed rows. insert returns
 * the typed row it made.
 */
package com.renrafen.lib.weatherdata.interf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * The table behind one kind of row of the SDK's content provider.
 */
public interface IDataSql<T> {
    String getTableName();

    void onCreate(Context context);

    Cursor query(String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);

    List<T> cursor2List(Context context, Cursor cursor);

    T insert(Context context, ContentValues values);

    int delete(Context context, String selection, String[] selectionArgs);

    int update(Context context, ContentValues values, String selection, String[] selectionArgs);
}
