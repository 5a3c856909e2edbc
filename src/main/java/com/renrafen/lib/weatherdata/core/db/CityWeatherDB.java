/*
 * Stores CityWeather records in the table LitePal keeps for CityWeatherMiddleware, the class that
 * converts between a row and a CityWeather. One lazily created instance serves the process.
 * Inserts and the seeding in onCreate go through LitePal's saveOrUpdate, while query, update and
 * delete run on the raw SQLiteDatabase from LitePal. The row with cityid 0 is the default city:
 * onCreate creates it and delete refuses to remove it, and the first selection argument of delete
 * can also pick special actions.
 */
package com.renrafen.lib.weatherdata.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.interf.IDataSql;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

public class CityWeatherDB implements IDataSql<CityWeather> {
    private volatile SQLiteDatabase mDB = null;
    private static volatile CityWeatherDB instance = null;

    private CityWeatherDB(Context context) {

    }

    public static final CityWeatherDB getInstance(Context context) {
        if (instance == null) {
            synchronized (CityWeatherDB.class) {
                if (instance == null) {
                    instance = new CityWeatherDB(context);
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        // Resolves to "CityWeatherMiddleware"; SQLite matches table names in statements without
        // regard to case, so raw queries reach LitePal's table.
        return CityWeatherMiddleware.class.getSimpleName();
    }

    @Override
    public void onCreate(Context context) {
        // Seeds the default row: a missing cityid 0 row is created from an empty CityWeather,
        // marked current only when no row has iscurrent 1. For example, an empty table gets one
        // current default row, while a table whose current city is 12 gets a non-current default.
        // An existing default row is left as is.
        List<CityWeatherMiddleware> cwmcurrs = DataSupport
                .where("iscurrent = ?", "1").find(CityWeatherMiddleware.class);
        boolean needSetCurr = false;
        if (cwmcurrs == null || cwmcurrs.size() == 0) {// 库里没有当前城市，就插一条
            needSetCurr = true;
        }
        List<CityWeatherMiddleware> cwmdefaults = DataSupport.where(
                "cityid = ?", "0").find(CityWeatherMiddleware.class);

        if (cwmdefaults == null || cwmdefaults.size() == 0) {
            CityWeather cityWeather = new CityWeather();
            CityWeatherMiddleware cwm = new CityWeatherMiddleware(
                    context, cityWeather);
            cwm.isCurrent = needSetCurr ? CityWeatherMiddleware.DB_VALUE_IS_CURRENT : CityWeatherMiddleware.DB_VALUE_NOT_CURRENT;
            cwm.saveOrUpdate();
        }
    }

    @Override
    public Cursor query(String[] projection, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String orderBy) {
        SQLiteDatabase db = getDB();

        // Returns null when the database is unavailable; otherwise the caller owns the cursor and
        // must close it, as cursor2List does.
        if (db == null || !db.isOpen()) {
            return null;
        }
        return db.query(getTableName(), projection, selection,
                selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public List<CityWeather> cursor2List(Context context, Cursor cursor) {
        List<CityWeather> cityWeathers = new ArrayList<CityWeather>();
        // A null cursor yields an empty list; a non-null cursor is closed here, so it cannot be
        // read again afterwards.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int cityWeatherId = cursor.getInt(cursor
                            .getColumnIndex("cityid"));
                    String cityData = cursor.getString(cursor
                            .getColumnIndex("citydata"));
                    String weatherData = cursor.getString(cursor
                            .getColumnIndex("weatherdata"));
                    int isCurrent = cursor.getInt(cursor.getColumnIndex("iscurrent"));
                    CityWeatherMiddleware cwm = new CityWeatherMiddleware();
                    cwm.cityId = cityWeatherId;
                    cwm.cityData = cityData;
                    cwm.weatherData = weatherData;
                    cwm.isCurrent = isCurrent;
                    cityWeathers.add(cwm.createCityWeather(context));
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return cityWeathers;
    }

    @Override
    public CityWeather insert(Context context, ContentValues values) {
        SQLiteDatabase db = getDB();
        CityWeatherMiddleware cwm = new CityWeatherMiddleware(context, null);
        // cityid and iscurrent must be present because the getAsInteger results are unboxed to int
        // here.
        cwm.cityId = values.getAsInteger("cityid");
        cwm.cityData = values.getAsString("citydata");
        cwm.weatherData = values.getAsString("weatherdata");
        cwm.isCurrent = values.getAsInteger("iscurrent");
        // Updates the row whose cityid matches or inserts a new one, so inserting an existing city
        // overwrites it.
        cwm.saveOrUpdate(
                "cityid = ?", cwm.cityId + "");
        // Each row still holding cityid -1 gets its own autoincrement id as cityid, making the
        // temporary id unique; e.g. a row with id 7 becomes cityid 7 and the returned CityWeather
        // carries 7.
        if (cwm.cityId == CityWeather.NOINIT_CITYID && db != null && db.isOpen()) {// 临时城市 id -1 改为该行的 id
            Cursor cursor = db.query(getTableName(), new String[]{"id",
                            "cityid"},
                    "cityid = ?",
                    new String[]{"-1"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        int newid = id;
                        ContentValues newValues = new ContentValues();
                        newValues.put("cityid",
                                newid);
                        int affectRow = db.update(getTableName(), newValues, "id = ?",
                                new String[]{id + ""});
                        if (affectRow > 0) {
                            cwm.cityId = newid;
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return cwm.createCityWeather(context);
    }

    @Override
    public int delete(Context context, String selection,
                      String[] selectionArgs) {
        int affectRow = -1;
        SQLiteDatabase db = getDB();

        // "-5" as the first argument ignores selection and deletes every row except the default
        // city, returning the count.
        if (selectionArgs != null && selectionArgs.length > 0 && TextUtils.equals(selectionArgs[0], "-5")) {
            if (db != null && db.isOpen()) {
                Log.d("SQLITE", "delete");
                affectRow = db.delete(getTableName(), "cityid != ? ",
                        new String[]{"0"});
            }
        } else if (selectionArgs != null && selectionArgs.length > 0 && TextUtils.equals(selectionArgs[0], "-4")) {
            // "-4" sets this table's counter in sqlite_sequence to 1, so the next insert gets id 2
            // unless a larger id is still stored; the result stays -1 and errors are only printed.
            try {
                ContentValues cv = new ContentValues();
                cv.put("seq", "1");
                db.update("sqlite_sequence", cv, "name = ? ", new String[]{getTableName().toLowerCase()});

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(selectionArgs == null || selectionArgs.length == 0 || TextUtils.equals(selectionArgs[0], "0")){
            // 默认城市（cityid 0）不删除
        } else {
            // Any other first argument runs the caller's selection, returning -1 if the database
            // is unavailable.
            if (db != null && db.isOpen()) {
                affectRow = db.delete(getTableName(), selection,
                        selectionArgs);
            }
        }
        return affectRow;
    }

    @Override
    public int update(Context context, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = getDB();
        int affectRow = -1;
        if (db != null && db.isOpen()) {
            // Only the three known columns are copied, and iscurrent only when updatecurrent is
            // true, so an update cannot change the current city unless asked; e.g. citydata with
            // iscurrent 1 but no updatecurrent writes only citydata.
            ContentValues newVal = new ContentValues();
            if (values.containsKey("cityid")) {
                newVal.put("cityid",
                        values.getAsString("cityid"));
            }
            if (values.containsKey("citydata")) {
                newVal.put("citydata",
                        values.getAsString("citydata"));
            }
            if (values.containsKey("weatherdata")) {
                newVal.put("weatherdata",
                        values.getAsString("weatherdata"));
            }
            if (values.containsKey("updatecurrent")
                    && values.getAsBoolean("updatecurrent")) {
                if (values
                        .containsKey("iscurrent")) {
                    newVal.put("iscurrent",
                            values.getAsString("iscurrent"));
                }
            }
            try {
                affectRow = db.update(getTableName(), newVal, selection,
                        selectionArgs);
            } catch (SQLiteFullException e) {
                // -2 marks a full database, distinct from -1 for an unavailable one.
                affectRow = -2;
                e.printStackTrace();
            }
        }
        return affectRow;
    }

    private SQLiteDatabase getDB() {
        // Fetched once under the instance lock and cached in a volatile field; later calls reuse
        // the same handle.
        if (mDB == null) {
            synchronized (this) {
                if (mDB == null) {
                    mDB = LitePal.getDatabase();
                }
            }
        }
        return mDB;
    }
}
