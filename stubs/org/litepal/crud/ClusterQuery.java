/*
 * Stands in for LitePal's ClusterQuery (org.litepal.android:core, not served by any registry here): a where clause
 * with "?" placeholders and its values, then find(type) gives the matching rows as objects.
 */
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClusterQuery {
    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        boolean all = conditions == null || conditions.length == 0;
        List<T> rows = new ArrayList<>();
        // Rows always come back ordered by id here, while LitePal's find sets no order unless
        // order() was called.
        try (Cursor cursor = LitePal.getDatabase().query(LitePal.tableName(modelClass), null,
                all ? null : conditions[0], all ? null : Arrays.copyOfRange(conditions, 1, conditions.length),
                null, null, "id")) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = LitePal.columns(modelClass);
            while (cursor.moveToNext()) {
                T row = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndexOrThrow(LitePal.columnName(field));
                    Class<?> type = field.getType();
                    if (cursor.isNull(index) && !type.isPrimitive()) {
                        field.set(row, null);
                    } else if (type == int.class || type == Integer.class) {
                        field.set(row, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(row, cursor.getLong(index));
                    } else if (type == short.class || type == Short.class) {
                        field.set(row, cursor.getShort(index));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(row, cursor.getInt(index) != 0);
                    } else if (type == float.class || type == Float.class) {
                        field.set(row, cursor.getFloat(index));
                    } else if (type == double.class || type == Double.class) {
                        field.set(row, cursor.getDouble(index));
                    } else {
                        // Any other field type is read as a string, unlike LitePal, which also
                        // stores types such as java.util.Date.
                        field.set(row, cursor.getString(index));
                    }
                }
                ((DataSupport) row).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
