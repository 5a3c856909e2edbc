/*
 * Provides test-only event logging. The first logEvent call reads this package's switches from an
 * external configuration database. If testing is on, each event is then written as a row to a
 * local SQLite log and can also be shown in a floating overlay. All state is static and shared:
 * sConfigLoaded gates the one-time config read, sOpenTest and sFloatViewEnabled come from that
 * config, and the DB helper and overlay manager are created lazily. FloatView's close button sets
 * sOpenTest to false, which turns later logEvent calls into no-ops.
 */
package com.renrafen.lib.autotestlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renrafen.lib.autotestlib.db.DatabaseUtils;
import com.renrafen.lib.autotestlib.db.LogDbHelper;
import com.renrafen.lib.autotestlib.logfloat.FloatManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class AutoTestManger {

    private static FloatManager sFloatManager;
    private static boolean sFloatInitialized = false;
    /**
     * Set even when the config read fails, so the read is never retried in this process.
     */
    private static boolean sConfigLoaded = false;
    /**
     * Public so the overlay's close button can switch logging off.
     */
    public static boolean sOpenTest = false;
    private static boolean sFloatViewEnabled = false;
    public static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss",
            Locale.getDefault());
    public static LogDbHelper sLogDbHelper;
    /**
     * A caller may set this before the first event to choose the log file; if it is empty,
     * initLogDb fills in a default.
     */
    public static String sLogDbPath;

    /**
     * The config must load first because it decides sOpenTest. The overlay init runs before
     * writeLog so the log DB helper already exists.
     */
    public static void logEvent(Context context, String name, Map<String, String> map) {
        if (!sConfigLoaded) {
            loadTestConfig(context);
            sConfigLoaded = true;
        }
        if (sOpenTest) {
            initFloatWindowIfNeeded(context);
            writeLog(context, name, map, false);
        }
    }

    /**
     * Same as the map version; the stored event value is an empty string.
     */
    public static void logEvent(Context context, String name) {
        if (!sConfigLoaded) {
            loadTestConfig(context);
            sConfigLoaded = true;
        }
        if (sOpenTest) {
            initFloatWindowIfNeeded(context);
            writeLog(context, name, null, false);
        }
    }

    /**
     * For map {a=1} the stored value is "a=1&time=" followed by the timestamp. Entries are
     * appended without a separator, and a null map leaves the value empty.
     */
    private static void writeLog(Context context, String name, Map<String, String> map, boolean initing) {
        LogBean logBean = new LogBean();
        logBean.setEventName(name);
        String time = sDateFormat.format(new Date(System.currentTimeMillis()));
        StringBuffer sb = new StringBuffer();
        if (map != null) {
            for (String key : map.keySet()) {
                sb.append(key + "=" + map.get(key));
            }
            sb.append("&time=" + time);
        }
        logBean.setEventValue(sb.toString());
        logBean.setTime(time);
        // Both callers pass initing as false, so the overlay is shown whenever sFloatViewEnabled
        // is set.
        if (!initing && sFloatViewEnabled) {
            if (sFloatManager == null) {
                sFloatManager = new FloatManager(context);
            }
            sFloatManager.showLog(context, logBean);
        }

        // Makes sure a helper exists even if this method is reached without the init path.
        if (sLogDbHelper == null) {
            initLogDb(context);
        }
        // The database is opened and closed again for every event.
        SQLiteDatabase db = sLogDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("eventName", "" + name);
        values.put("eventValue", "" + sb.toString());
        values.put("time", "" + time);
        db.insert("testlog", null, values);
        db.close();
    }


    /**
     * The default file sits under the app's external files directory. Each call replaces the
     * helper with a new one.
     */
    private static void initLogDb(Context context) {
        if (TextUtils.isEmpty(sLogDbPath)) {
            sLogDbPath = context.getExternalFilesDir("") + "/databases/LogBean.db";
        }
        sLogDbHelper = new LogDbHelper(context, sLogDbPath);
    }

    /**
     * Runs once. It creates the log DB helper, and only when the overlay is enabled does it create
     * the manager and open the permission settings screen if overlays are not yet allowed. It does
     * not wait for the user's answer.
     */
    private static void initFloatWindowIfNeeded(Context context) {
        if (!sFloatInitialized) {
            initLogDb(context);
            sFloatInitialized = true;
            if (sFloatViewEnabled) {
                sFloatManager = new FloatManager(context);
                if (!FloatManager.canDrawOverlays(context)) {
                    FloatManager.requestOverlayPermission(context);
                }
            }
        }
    }

    /**
     * Every row for this package is read, and any row with a value of 1 turns its flag on. For
     * example, rows (0,1) and (1,0) enable both flags. Nothing here ever turns a flag off. Any
     * exception leaves both flags unchanged.
     */
    private static void loadTestConfig(Context context) {
        try {

            SQLiteDatabase base = DatabaseUtils.openDatabase();
            if (base != null) {
                Cursor c = base.rawQuery("select * from AmberAppInfo where packageName=?",
                        new String[]{context.getPackageName()});
                boolean isExistConfig = c.moveToFirst();
                if (isExistConfig) {
                    do {
                        boolean openTest = c.getInt(c.getColumnIndex("opentest")) == 1;
                        boolean openFloatView = c.getInt(c.getColumnIndex("openfloatview")) == 1;
                        if (openTest) {
                            sOpenTest = true;
                        }
                        if (openFloatView) {
                            sFloatViewEnabled = true;
                        }
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
