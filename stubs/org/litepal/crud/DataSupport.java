/*
 * Stands in for LitePal's DataSupport (org.litepal.android:core, not served by any registry here): the base of the
 * classes whose objects are rows. save() inserts a new row or updates the saved one; saveOrUpdate(conditions)
 * updates the rows that match (all rows when no condition is given) or saves a new one; where(...).find(type)
 * reads rows back.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.List;

public class DataSupport {
    long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public synchronized boolean save() {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = LitePal.tableName(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : LitePal.columns(getClass())) {
                Object value = field.get(this);
                if (value instanceof Boolean) {
                    values.put(LitePal.columnName(field), (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(LitePal.columnName(field), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(LitePal.columnName(field), ((Number) value).longValue());
                } else {
                    values.put(LitePal.columnName(field), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (baseObjId > 0) {
            return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = db.insert(table, null, values);
        if (id > 0) {
            baseObjId = id;
        }
        return id > 0;
    }

    public synchronized boolean saveOrUpdate(String... conditions) {
        if (conditions == null) {
            return save();
        }
        List<? extends DataSupport> rows = where(conditions).find(getClass());
        if (rows.isEmpty()) {
            return save();
        }
        boolean saved = true;
        for (DataSupport row : rows) {
            baseObjId = row.baseObjId;
            saved &= save();
        }
        return saved;
    }
}
