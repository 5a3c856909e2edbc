/*
 * Exposes city-weather records, display-unit settings and SDK timing settings to the apps of one
 * sync group through a content provider, along with nested helpers that build its URIs and call
 * it. In onCreate, paths under an authority derived from this app's package are mapped to codes.
 * query, insert, delete and update dispatch on those codes to the storage held by SDKContext or to
 * the LitePal database, then notify observer URIs. When this app is the main app, they also wake
 * every known app's provider and broadcast a sync action. ContentProviderUriUtil is a lazily built
 * singleton that holds configs for this app, for the main app and for every synced app, and
 * ContentProviderConfig derives all URIs for one package. ContentProviderHelper is the client
 * side: it packs models into ContentValues and prefers the main app's provider, falling back to
 * its own when the main one does not answer.
 */
package com.renrafen.lib.weatherdata.core;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.weatherdata.core.config.SDKConfigManager;
import com.renrafen.lib.weatherdata.core.config.SDKConfigUnit;
import com.renrafen.lib.weatherdata.core.db.CityWeatherDB;
import com.renrafen.lib.weatherdata.core.db.CityWeatherMiddleware;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnit;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherDataUnitManager;
import com.renrafen.lib.weatherdata.core.sync.SDKSyncInfo;
import com.renrafen.lib.weatherdata.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class SDKContentProvider extends ContentProvider {
    /**
     * DATA is both the path prefix of the four record operations and, in ContentProviderConfig,
     * the observer path, so an observer registered on it with descendants enabled also receives
     * the notifications sent to the insert, update and delete URIs.
     */
    public static final String DATA = "CityWeather";
    public static final String DATA_QUERY = DATA + "/query";
    public static final String DATA_INSERT = DATA + "/insert";
    public static final String DATA_DELETE = DATA + "/delete";
    public static final String DATA_UPDATE = DATA + "/update";
    /**
     * 这个uri已经已经被抛弃了，新版本切记不要使用
     */
    @Deprecated
    public static final String DATA_DELETE_OLD = DATA + "/deleteCityWeather";

    /**
     * UNIT_CONFIG_UPDATE ends in "/insert", so unit settings are written through insert() rather
     * than update(), where saveOrUpdate covers both the first write and later ones.
     */
    public static final String UNIT_CONFIG = "UnitConfig";
    public static final String UNIT_CONFIG_QUERY = UNIT_CONFIG + "/query";
    public static final String UNIT_CONFIG_UPDATE = UNIT_CONFIG + "/insert";

    /**
     * These two older paths are registered in onCreate under the same codes as SDK_CONFIG_QUERY
     * and SDK_CONFIG_UPDATE, so clients using either naming reach the same handler.
     */
    public static final String SDK_CONFIG_UPDATE_OLD = "SDKConfigManager" + "/insert";
    public static final String SDK_CONFIG_QUERY_OLD = "SDKConfigManager" + "/query";

    public static final String SDK_CONFIG = "SDKConfig";
    public static final String SDK_CONFIG_QUERY = SDK_CONFIG + "/query";
    public static final String SDK_CONFIG_UPDATE = SDK_CONFIG + "/insert";


    /**
     * AWAKE is appended to a bare package name in ContentProviderConfig.mAwakeUri, not to this
     * provider's authority, so awakeOther addresses a separate provider in each app.
     */
    public static final String AWAKE = ".AwakeContentProvider";

    /**
     * This app's own config, set in onCreate; its authority is used both to register the matcher
     * paths and to build every notification URI.
     */
    private ContentProviderUriUtil.ContentProviderConfig mConfig = null;

    /**
     * UriMatcher对象  , 用来过滤匹配 URI
     */
    private UriMatcher URI_MATCHER;
    /**
     * Match codes returned by URI_MATCHER; the switch statements in query, insert, delete and
     * update branch on them, so each must stay distinct from the others and from
     * UriMatcher.NO_MATCH, which is -1.
     */
    private final int CITY_WEATHER_INSERT_CODE = 0;
    private final int CITY_WEATHER_DELETE_CODE = 1;
    private final int CITY_WEATHER_UPDATE_CODE = 2;
    private final int CITY_WEATHER_QUERY_CODE = 3;
    private final int UNIT_CONFIG_QUERY_CODE = 4;
    private final int UNIT_CONFIG_INSERT_CODE = 5;
    private final int SDK_CONFIG_QUERY_CODE = 6;
    private final int SDK_CONFIG_INSERT_CODE = 7;
    private final int CITY_WEATHER_DELETE_CODE_OLD = 9;

    /**
     * These simple class names are passed straight to db.query as table names, so they must equal
     * the names of the tables LitePal keeps for these models.
     */
    private final String DATA_TAB_NAME = CityWeather.class.getSimpleName();
    private final String UNIT_TAB_NAME = WeatherDataUnit.class.getSimpleName();
    private final String SDK_TAB_NAME = SDKConfigUnit.class.getSimpleName();

    /**
     * Obtained once in the constructor; query() checks isOpen before each config read rather than
     * reopening it.
     */
    SQLiteDatabase db;


    /**
     * Runs when the provider object is constructed, before onCreate, so the LitePal database is
     * fetched before the matcher or the storage exist.
     */
    public SDKContentProvider() {
        db = LitePal.getDatabase();
    }


    @Override
    public boolean onCreate() {
        // mConfig must be in place before any addURI call, because every path is registered under
        // its authority; the singleton reads this app's package from the sync manager.
        mConfig = ContentProviderUriUtil.getInstance(SDKContext.getContext()).getOwnContentProviderConfig();
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // UriMatcher compares segment by segment with no wildcard, so a URI with an id appended,
        // such as the notification URI CityWeather/insert/12, returns NO_MATCH here.
        URI_MATCHER.addURI(mConfig.mAuthority, DATA_INSERT, CITY_WEATHER_INSERT_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, DATA_DELETE, CITY_WEATHER_DELETE_CODE);
        // The deprecated delete path is registered under the current delete code, so both paths
        // land in the same case of delete().
        URI_MATCHER.addURI(mConfig.mAuthority, DATA_DELETE_OLD, CITY_WEATHER_DELETE_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, DATA_UPDATE, CITY_WEATHER_UPDATE_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, DATA_QUERY, CITY_WEATHER_QUERY_CODE);

        URI_MATCHER.addURI(mConfig.mAuthority, UNIT_CONFIG_QUERY, UNIT_CONFIG_QUERY_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, UNIT_CONFIG_UPDATE, UNIT_CONFIG_INSERT_CODE);

        URI_MATCHER.addURI(mConfig.mAuthority, SDK_CONFIG_QUERY, SDK_CONFIG_QUERY_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, SDK_CONFIG_QUERY_OLD, SDK_CONFIG_QUERY_CODE);

        URI_MATCHER.addURI(mConfig.mAuthority, SDK_CONFIG_UPDATE, SDK_CONFIG_INSERT_CODE);
        URI_MATCHER.addURI(mConfig.mAuthority, SDK_CONFIG_UPDATE_OLD, SDK_CONFIG_INSERT_CODE);


        // The city-weather storage is initialised here because the city cases of query, insert,
        // update and delete all call into it.
        SDKContext.getSDKCityWeatherStorage().onCreate(SDKContext.getContext());

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Each query logs this app's sync info before matching, including the probe queries that
        // getContentProvider sends on every helper call.
        Log.d("SDKContentProvider", "------APP_id---- " + SDKContext.getSDKSyncManager().getMeSyncInfo(getContext()).toString());
        switch (URI_MATCHER.match(uri)) {
            case UNIT_CONFIG_QUERY_CODE: {
                // Config reads go directly to the database; if it is closed, the break falls
                // through to the null return at the end of the method.
                if (db.isOpen()) {
                    // convertConfigCursor rewrites the rows so each unit value appears under both
                    // its current and its _OLD column name.
                    return convertConfigCursor(db.query(UNIT_TAB_NAME, projection, selection, selectionArgs, null, null, sortOrder));
                }
                break;
            }
            case SDK_CONFIG_QUERY_CODE: {
                if (db.isOpen()) {
                    // SDK config rows are returned unchanged, with the table's own column names,
                    // which getSDKConfig reads back.
                    return db.query(SDK_TAB_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                }
                break;
            }
            case CITY_WEATHER_QUERY_CODE:
                // Group-by and having are passed as null, and the storage's rows are reshaped to
                // the fixed six-column layout.
                return convertCityWeatherCursor(SDKContext.getSDKCityWeatherStorage().query(projection, selection,
                        selectionArgs, null, null, sortOrder));
            // A null cursor from an unmatched URI, a closed database or an empty result is what
            // findAllCityWeathersByKeyValue and getContentProvider treat as an unreachable
            // provider.
            default:
                Log.d("SDKContentProvider", "uri不匹配" + uri);
                return null;
        }
        return null;
    }



    /**
     * Only the city query URI reports a directory type; every other URI, unmatched ones included,
     * reports an item type built from this app's authority.
     */
    @Override
    public String getType(Uri uri) {
        String retype = null;
        switch (URI_MATCHER.match(uri)) {
            case CITY_WEATHER_QUERY_CODE:
                retype = "vnd.android.cursor.dir/vnd." + mConfig.mAuthority;
                break;
            default:
                retype = "vnd.android.cursor.item/vnd." + mConfig.mAuthority;
        }
        return retype;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // scUri stays null for unmatched URIs, and addCityWeather treats a null result as a failed
        // insert.
        Uri scUri = null;
        Log.d("SDKContext", "insert:" + uri);
        switch (URI_MATCHER.match(uri)) {
            case CITY_WEATHER_INSERT_CODE: {
                // The storage returns the inserted record; its cityId, not a row id, becomes both
                // the notification id and the returned id.
                CityWeather cityWeather = SDKContext.getSDKCityWeatherStorage().insert(getContext(), values);
                getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(mConfig.mDataInsertUri, cityWeather.cityId), null);
                // addCityWeather sets updateweather from its isGet flag; when it is true, an
                // update notification for the same id follows the insert notification.
                if(values.containsKey("updateweather") && values.getAsBoolean("updateweather")){
                    getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(mConfig.mDataUpdateUri, cityWeather.cityId), null);
                }
                // Only the main app propagates record changes; inserts handled by any other app's
                // provider stay local apart from the notifications above.
                if(ContentProviderUriUtil.getInstance(getContext()).isMainApp(getContext())){
                    LogUtil.logText("sdk_sync", "SDKContextPrivade:", uri.toString(), "insert sync");
                    awakeOtherApp(getContext());
                    // getSyncIntent adds the group id and FLAG_INCLUDE_STOPPED_PACKAGES to the
                    // data sync action.
                    getContext().sendBroadcast(getSyncIntent("com.renrafen.lib.weatherdata.sync.Data"));
                }

                // The returned URI ends in the cityId, which addCityWeather reads back with
                // ContentUris.parseId.
                scUri = ContentUris.withAppendedId(uri, cityWeather.cityId);
                break;
            }
            case UNIT_CONFIG_INSERT_CODE: {
                // A fresh WeatherDataUnit is filled from values, and LitePal's saveOrUpdate
                // decides whether a row is written or updated.
                WeatherDataUnit config = new WeatherDataUnit();
                config.setSpeed(values.getAsString(WeatherDataUnit.DB_COLUMN_NAME_SPEED));

                config.setClock(values.getAsString(WeatherDataUnit.DB_COLUMN_NAME_CLOCK_24));
                config.setDistance(values.getAsString(WeatherDataUnit.DB_COLUMN_NAME_DISTANCE));
                config.setPrec(values.getAsString(WeatherDataUnit.DB_COLUMN_NAME_PREC));
                config.setPres(values.getAsString(WeatherDataUnit.DB_COLUMN_NAME_PRES));
                config.setTemp(values.getAsString(WeatherDataUnit.DB_COLUMN_NAME_TEMP));
                boolean r = config.saveOrUpdate();
                Log.d("SDKContext", "result:" + r);

                // Unit observers are notified on every write, whatever the IS_SELF flag says.
                getContext().getContentResolver().notifyChange(mConfig.mUnitConfigObserverUri, null);
                // values must carry IS_SELF: getAsBoolean gives null for a missing key, and
                // unboxing null throws a NullPointerException. A false value makes this provider
                // wake other apps, broadcast the unit sync action and refresh
                // WeatherDataUnitManager.
                if (!values.getAsBoolean(WeatherDataUnit.IS_SELF)) {
                    awakeOtherApp(getContext());
                    getContext().sendBroadcast(getSyncIntent("com.renrafen.lib.weatherdata.sync.WeatherUnit"));
                    WeatherDataUnitManager.getInstance().refreshWeatherUnit();
                }


                // Settings have no per-row id, so a fixed 0 is appended; updateUnitConfig does not
                // read the returned URI.
                scUri = ContentUris.withAppendedId(uri, 0);
                break;
            }
            case SDK_CONFIG_INSERT_CODE: {
                SDKConfigUnit config = new SDKConfigUnit();
                // The three timing values are read as Long from the keys that updateSDKConfig
                // writes.
                config.setAutoLocationTime(values.getAsLong(SDKConfigUnit.DB_COLUMN_NAME_AOTU_LOCATION_TIME));
                config.setUpdateWeatherTime(values.getAsLong(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_WEATHER_IIME));
                config.setUpdateTime(values.getAsLong(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_IIME));
                Log.d("SDKContext", "save time:" + config.getUpdateTime());
                boolean r = config.saveOrUpdate();
                Log.d("SDKContext", "result:" + r);
                getContext().getContentResolver().notifyChange(mConfig.mSDKConfigObserverUri, null);
                // The SDK branch reads the flag under WeatherDataUnit.IS_SELF, the same key
                // updateSDKConfig puts it under, and on false propagates the change and refreshes
                // SDKConfigManager.
                if (!values.getAsBoolean(WeatherDataUnit.IS_SELF)) {
                    awakeOtherApp(getContext());
                    getContext().sendBroadcast(getSyncIntent("com.renrafen.lib.weatherdata.sync.SDKConfigManager"));
                    SDKConfigManager.getInstance().refreshSDKConfigUnit();
                }


                scUri = ContentUris.withAppendedId(uri, 0);
                break;
            }
            default:
                Log.d("SDKContentProvider", "uri不匹配" + uri);
                break;
        }

        return scUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // res stays -1 for an unmatched URI, when nothing is deleted, or when the first selection
        // argument is missing or not an integer.
        int res = -1;
        Log.d("SDKContext", "deleteCityWeather:" + uri);
        switch (URI_MATCHER.match(uri)) {
            case CITY_WEATHER_DELETE_CODE_OLD:
            case CITY_WEATHER_DELETE_CODE:
                if (SDKContext.getSDKCityWeatherStorage().delete(getContext(), selection, selectionArgs) > 0) {  //delete成功
                    if(selectionArgs != null && selectionArgs.length > 0) {
                        try {
                            // The first selection argument is taken as the city id;
                            // deleteCityWeather passes the id as its only argument, so "7" yields
                            // 7.
                            res = Integer.parseInt(selectionArgs[0]);
                        } catch (Exception e) {
                        }
                    }
                    // The delete notification carries the parsed id, or -1 when parsing failed.
                    getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(mConfig.mDataDeleteUri, res), null);
                }
                // This block sits outside the success check, so the main app wakes the others and
                // broadcasts even when no row was removed.
                if(ContentProviderUriUtil.getInstance(getContext()).isMainApp(getContext())){
                    LogUtil.logText("sdk_sync", "SDKContextPrivade:", uri.toString(), "delete sync");
                    awakeOtherApp(getContext());
                    getContext().sendBroadcast(getSyncIntent("com.renrafen.lib.weatherdata.sync.Data"));
                }


                break;
            default:
                Log.d("SDKContentProvider", "uri不匹配" + uri);
                break;
        }
        // The result is a city id, not a row count, and deleteCityWeather uses it for a follow-up
        // lookup.
        return res;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // res ends as 0 when the storage updates nothing, -1 for an unmatched URI, -2 when rows
        // changed but the id could not be parsed, and otherwise the parsed city id.
        int res = 0;
        Log.d("SDKContext", "update:" + uri);
        switch (URI_MATCHER.match(uri)) {
            case CITY_WEATHER_UPDATE_CODE: {
                // Each flag becomes 1 or 0, and a missing key counts as 0.
                int updateWeather = values.containsKey("updateweather") ? (values.getAsBoolean("updateweather") ? 1 : 0) : 0;
                int updateCity = values.containsKey("updatecity") ? (values.getAsBoolean("updatecity") ? 1 : 0) : 0;
                int updateCurrent = values.containsKey("updatecurrent") ? (values.getAsBoolean("updatecurrent") ? 1 : 0) : 0;
                if (SDKContext.getSDKCityWeatherStorage().update(getContext(), values, selection, selectionArgs) > 0) {
                    // -2 marks a successful update whose id could not be read from selectionArgs.
                    res = -2;
                    if(selectionArgs != null && selectionArgs.length > 0) {
                        try {
                            res = Integer.parseInt(selectionArgs[0]);
                        } catch (Exception e) {
                        }
                    }
                    // finalId is the id placed in the update notification, and its sign tells
                    // observers what kind of change happened.
                    int finalId = res;

                    // Weather-only updates and updates with no flags keep the id as it is. City or
                    // current-flag changes negate it, so city 12 with updatecity is announced as
                    // CityWeather/update/-12. Id 0 cannot be negated, so it is sent as -1.
                    if(updateCity == 0 && updateCurrent == 0) {
                        if(updateWeather != 0) {
                            finalId = finalId;
                        } else {
                            finalId = finalId;
                        }
                    }else {
                        if(finalId != 0) {
                            finalId = -finalId;
                        } else {
                            finalId = -1;
                        }
                    }

                    // The notification is sent only after a successful storage update; res is
                    // still returned to the caller unchanged by the sign logic.
                    getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(mConfig.mDataUpdateUri, finalId), null);
                    // As with insert, only the main app wakes the other apps and broadcasts the
                    // data sync action, and here only when a row changed.
                    if(ContentProviderUriUtil.getInstance(getContext()).isMainApp(getContext())){
                        LogUtil.logText("sdk_sync", "SDKContextPrivade:", uri.toString(), "update sync");
                        awakeOtherApp(getContext());
                        getContext().sendBroadcast(getSyncIntent("com.renrafen.lib.weatherdata.sync.Data"));
                    }
                }
                break;
            }
            default:
                Log.d("SDKContentProvider", "uri不匹配" + uri);
                res = -1;
                break;
        }

        return res;
    }

    /**
     * A new helper is built on each call; its constructor does nothing with the context, and
     * awakeOther reads the app list from the singleton.
     */
    private void awakeOtherApp(Context context){
        ContentProviderHelper contentProviderHelper = new ContentProviderHelper(context);
        contentProviderHelper.awakeOther(context);
    }



    /**
     * Builds the broadcast that the write paths send. The group id extra comes from the sync
     * manager, so listeners can filter on it.
     */
    public Intent getSyncIntent(String actionName) {
        Intent intent = new Intent(actionName);
        LogUtil.log(getContext(), SDKContentProvider.class, "getSyncIntent", "FLAG_INCLUDE_STOPPED_PACKAGES");
        intent.putExtra("groupId", SDKContext.getSDKSyncManager().getGroupId(getContext()));
        //让处于stopped状态的app也能接收到广播
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return intent;
    }


    /**
     * Copies storage rows into a fixed six-column MatrixCursor in which citydatares and
     * weatherdatares repeat citydata and weatherdata, so readers using either column name get the
     * same text.
     */
    private Cursor convertCityWeatherCursor(Cursor cursor) {
        final String[] columnNames = new String[]{
                "cityid",
                "citydata",
                "citydatares",
                "weatherdata",
                "weatherdatares",
                "iscurrent"
        };
        if (cursor == null) {
            return null;
        }
        // An empty source is closed and reported as null, which makes zero rows look to callers
        // exactly like a failed query.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        MatrixCursor matrixCursor = new MatrixCursor(columnNames);
        do {
            // getColumnIndex returns -1 for an absent column, so the storage cursor must contain
            // cityid, citydata, weatherdata and iscurrent.
            int cityid = cursor.getInt(cursor.getColumnIndex("cityid"));
            String citydata = cursor.getString(cursor.getColumnIndex("citydata"));
            String weatherdata = cursor.getString(cursor.getColumnIndex("weatherdata"));
            int iscurrent = cursor.getInt(cursor.getColumnIndex("iscurrent"));
            matrixCursor.addRow(new Object[]{
                    cityid,
                    citydata,
                    citydata,
                    weatherdata,
                    weatherdata,
                    iscurrent
            });
        } while (cursor.moveToNext());
        // The source cursor is closed here because the MatrixCursor holds copies of every value.
        cursor.close();
        return matrixCursor;
    }

    /**
     * Reshapes unit rows so each setting appears under its current and its _OLD column name,
     * followed by the update time; like the city conversion, it returns null for a null or empty
     * source.
     */
    private Cursor convertConfigCursor(Cursor cursor){
        final String[] columnNames = new String[]{
                WeatherDataUnit.DB_COLUMN_NAME_SPEED,
                WeatherDataUnit.DB_COLUMN_NAME_SPEED_OLD,
                WeatherDataUnit.DB_COLUMN_NAME_TEMP,
                WeatherDataUnit.DB_COLUMN_NAME_TEMP_OLD,
                WeatherDataUnit.DB_COLUMN_NAME_DISTANCE,
                WeatherDataUnit.DB_COLUMN_NAME_DISTANCE_OLD,
                WeatherDataUnit.DB_COLUMN_NAME_PRES,
                WeatherDataUnit.DB_COLUMN_NAME_PRES_OLD,
                WeatherDataUnit.DB_COLUMN_NAME_PREC,
                WeatherDataUnit.DB_COLUMN_NAME_PREC_OLD,
                WeatherDataUnit.DB_COLUMN_NAME_CLOCK_24,
                WeatherDataUnit.DB_COLUMN_NAME_CLOCK_24_OLD,
                WeatherDataUnit.DB_COLUMN_NAME_UPDATE_TIME,
        };
        if (cursor == null) {
            return null;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        MatrixCursor matrixCursor = new MatrixCursor(columnNames);
        do {
            String speed = cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_SPEED));
            String temp = cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_TEMP));
            String distance = cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_DISTANCE));
            String pres = cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_PRES));
            String prec = cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_PREC));
            String clock = cursor.getString(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_CLOCK_24));
            // Only the update time is read as a long; every other unit value is carried as a
            // string.
            long updateTime = cursor.getLong(cursor.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_UPDATE_TIME));
            matrixCursor.addRow(new Object[]{
                    speed,
                    speed,
                    temp,
                    temp,
                    distance,
                    distance,
                    pres,
                    pres,
                    prec,
                    prec,
                    clock,
                    clock,
                    updateTime
            });
        } while (cursor.moveToNext());
        cursor.close();
        return matrixCursor;
    }

    /**
     * Holds the provider configs for this app, for the main app and for every app in the sync
     * group, all derived from package names reported by the sync manager.
     */
    public static class ContentProviderUriUtil {
        private ContentProviderConfig mConfig;
        private ContentProviderConfig mMainConfig;

        private List<ContentProviderConfig> mAllConfigs = new ArrayList<>();

        private static volatile ContentProviderUriUtil mInstance = null;
        /**
         * This app's config is fixed for the life of the singleton, while reset fills in the main
         * config and the full list and can be run again later.
         */
        private ContentProviderUriUtil(Context context) {
            SDKSyncInfo syncInfo = SDKContext.getSDKSyncManager().getMeSyncInfo(context);
            String appId = syncInfo.packageName;
            mConfig = new ContentProviderConfig(appId);
            reset(context);
        }

        /**
         * Double-checked locking on the volatile field creates the instance once; only the first
         * caller's context is used to build it.
         */
        public static final ContentProviderUriUtil getInstance(Context context) {
            if (mInstance == null) {
                synchronized (ContentProviderUriUtil.class) {
                    if (mInstance == null) {
                        mInstance = new ContentProviderUriUtil(context);
                    }
                }
            }
            return mInstance;
        }

        /**
         * Returns true only when both configs are present and their app ids match; the two configs
         * are also printed before the null check.
         */
        public boolean isMainApp(Context context){
            LogUtil.logText("sdk_sync", "isMainApp", mConfig.toString(), mMainConfig.toString());
            if(mConfig!= null && mMainConfig != null){
                LogUtil.logText("sdk_sync", "isMainApp result", "" + TextUtils.equals(mMainConfig.mAppid, mConfig.mAppid));
                return TextUtils.equals(mMainConfig.mAppid, mConfig.mAppid);
            }else{
                LogUtil.logText("sdk_sync", "isMainApp result", "false");
                return false;
            }
        }

        public ContentProviderConfig getOwnContentProviderConfig(){
            return mConfig;
        }

        public ContentProviderConfig getMainContentProviderConfig() {
            return mMainConfig;
        }
        public List<ContentProviderConfig> getAllContentProviderConfig(){
            // Returns a new list, so a caller's loop is not affected when a later reset clears and
            // refills mAllConfigs.
            return new ArrayList<ContentProviderConfig>(mAllConfigs);
        }

        /**
         * Synchronized so that two resets do not interleave their clear and add steps on
         * mAllConfigs.
         */
        public synchronized void reset(Context context) {
            SDKSyncInfo mainSyncInfo = SDKContext.getSDKSyncManager().getMainSyncInfo(context);
            // With no main sync info, the current package becomes the main app, which makes
            // isMainApp true for this app.
            String mainAppId = mainSyncInfo != null ? mainSyncInfo.packageName : context.getPackageName();
            mMainConfig = new ContentProviderConfig(mainAppId);

            List<SDKSyncInfo> allSyncInfos = SDKContext.getSDKSyncManager().getAllSyncInfo(context);
            mAllConfigs.clear();
            // A null or empty list leaves mAllConfigs empty, in which case awakeOther contacts no
            // app.
            if(allSyncInfos != null && allSyncInfos.size() != 0) {
                for (SDKSyncInfo info : allSyncInfos) {
                    String id = info.packageName;
                    ContentProviderConfig config = new ContentProviderConfig(id);
                    mAllConfigs.add(config);
                }
            }
        }

        /**
         * Every URI for one package, built once in the constructor; equality and hashing use only
         * the app id.
         */
        public static class ContentProviderConfig {
            private String mAppid;

            public String mAuthority;
            public Uri mContentUri;
            public Uri mDataQueryUri;
            public Uri mDataInsertUri;
            public Uri mDataDeleteUri;
            public Uri mDataUpdateUri;
            public Uri mDataObserverUri;
            public Uri mUnitConfigQueryUri;
            public Uri mUnitConfigUpdateUri;
            public Uri mUnitConfigObserverUri;
            public Uri mSDKConfigQueryUri;
            public Uri mSDKConfigUpdateUri;
            public Uri mSDKConfigObserverUri;
            public Uri mAwakeUri;

            public ContentProviderConfig(String appId) {
                mAppid = appId;
                // The authority is the package name plus ".SDKContentProvider", so com.example.app
                // maps to com.example.app.SDKContentProvider; onCreate registers its paths under
                // this value.
                mAuthority = appId + ".SDKContentProvider";
                Log.d("ContentProviderConfig", "----mAuthority---- " + mAuthority);
                mContentUri = Uri.parse("content://" + mAuthority
                        + "/");
                mDataQueryUri = Uri
                        .parse("content://" + mAuthority
                                + "/" + DATA_QUERY);
                mDataInsertUri = Uri
                        .parse("content://" + mAuthority
                                + "/" + DATA_INSERT);
                mDataDeleteUri = Uri
                        .parse("content://" + mAuthority
                                + "/" + DATA_DELETE);
                mDataUpdateUri = Uri
                        .parse("content://" + mAuthority
                                + "/" + DATA_UPDATE);
                // The observer URIs are the path prefixes of the matching notification URIs, and
                // they are the targets of the config notifications sent from insert.
                mDataObserverUri = Uri.parse("content://" + mAuthority
                        + "/" + DATA);
                mUnitConfigQueryUri = Uri
                        .parse("content://" + mAuthority
                                + "/" + UNIT_CONFIG_QUERY);
                mUnitConfigUpdateUri = Uri
                        .parse("content://" + mAuthority
                                + "/" + UNIT_CONFIG_UPDATE);
                mUnitConfigObserverUri = Uri.parse("content://" + mAuthority
                        + "/" + UNIT_CONFIG);
                mSDKConfigQueryUri = Uri
                        .parse("content://" + mAuthority
                                + "/" + SDK_CONFIG_QUERY);
                mSDKConfigUpdateUri = Uri
                        .parse("content://" + mAuthority
                                + "/" + SDK_CONFIG_UPDATE);
                mSDKConfigObserverUri = Uri.parse("content://" + mAuthority
                        + "/" + SDK_CONFIG);

                // The awake URI skips the ".SDKContentProvider" suffix and uses the package name
                // plus AWAKE as its authority.
                mAwakeUri = Uri.parse("content://" + mAppid + AWAKE);
            }

            @Override
            public boolean equals(Object obj) {
                if (obj == null || !(obj instanceof ContentProviderConfig))
                    return false;

                // Two configs are equal when their app ids match, so configs built separately for
                // the same package compare as equal.
                return TextUtils.equals(((ContentProviderConfig) obj).mAppid, mAppid);
            }

            @Override
            public int hashCode() {
                return mAppid == null ? 0 : mAppid.hashCode();
            }

            @Override
            public String toString() {
                return mAppid;
            }
        }


    }





    /**
     * Client-side API: turns CityWeather, WeatherDataUnit and SDKConfigUnit objects into provider
     * calls and provider rows back into objects.
     */
    public static class ContentProviderHelper {

        public ContentProviderHelper(Context context) {

        }

        /**
         * Queries the awake URI of every synced app, this app included if it is listed; any cursor
         * returned is closed at once, since only contacting the provider matters.
         */
        public void awakeOther(Context context) {
            for (ContentProviderUriUtil.ContentProviderConfig config : ContentProviderUriUtil.getInstance(context)
                    .getAllContentProviderConfig()) {
                if (config != null) {
                    Cursor cursor = context.getContentResolver().query(config.mAwakeUri, null, null, null, null);
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        /**
         * Inserts a record under the NOINIT_CITYID placeholder, takes the real id from the URI
         * that insert() returns, and reads the stored record back; it returns null if any step
         * fails.
         */
        public CityWeather addCityWeather(Context context, CityWeather cityWeather, boolean isGet) {
            // 判断如果 插入的对象 为空 ，则直接返回 null
            if (cityWeather == null) {
                return null;
            }
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            CityWeatherMiddleware middleware = new CityWeatherMiddleware(context, cityWeather);
            values.put("cityid", CityWeather.NOINIT_CITYID);
            values.put("citydata", middleware.cityData);
            values.put("weatherdata", middleware.weatherData);
            values.put("iscurrent", middleware.isCurrent);
            values.put("updateweather", isGet);
            try {
                // getContentProvider(…, true) targets the main app when it answers its probe, and
                // otherwise this app's own provider.
                Uri uri = resolver.insert(getContentProvider(context, true).mDataInsertUri, values);

                if (uri != null) {
                    int cityId = (int) ContentUris.parseId(uri);
                    // A negative id from the returned URI is treated as a failed insert.
                    if (cityId >= 0) {
                        return findCityWeatherByCityID(context, cityId);
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Sends the record with the three change flags, which the provider uses to choose the sign
         * of the notification id.
         */
        public CityWeather updateCityWeather(Context context, CityWeather cityWeather, boolean updateCity, boolean updateWeather,boolean updateCurrent) {
            if (cityWeather != null) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                CityWeatherMiddleware middleware = new CityWeatherMiddleware(context, cityWeather);
                values.put("cityid", middleware.cityId);
                values.put("citydata", middleware.cityData);
                values.put("weatherdata", middleware.weatherData);
                values.put("iscurrent", middleware.isCurrent);
                values.put("updatecity", updateCity);
                values.put("updateweather", updateWeather);
                values.put("updatecurrent", updateCurrent);
                try {
                    // The city id is the only selection argument, because update() parses
                    // selectionArgs[0] to build its return value.
                    int result = resolver.update(getContentProvider(context, true).mDataUpdateUri, values, "cityid= ? ", new String[]{"" + middleware.cityId});
                    // Success means the provider echoed the city id: updating city 12 returns 12
                    // and a fresh read, while 0 for no change or -1 for no match gives null.
                    if (result >= 0 && result == middleware.cityId) {
                        return findCityWeatherByCityID(context, result);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public CityWeather deleteCityWeather(Context context, CityWeather cityWeather) {
            ContentResolver resolver = context.getContentResolver();
            try {
                // delete() answers with the city id parsed from the selection argument rather than
                // a row count.
                int result = resolver.delete(getContentProvider(context, true).mDataDeleteUri, "cityid = ? ", new String[]{"" + cityWeather.cityId});
                if (result >= 0) {
                    // A non-negative result is looked up again by that id, so the return is
                    // whatever record the store still holds under it, or null.
                    return findCityWeatherByCityID(context, result);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return null;
        }

        public CityWeather findCurrentCityWeather(Context context) {
            // Takes the first row flagged as current; which row comes first when several are
            // flagged depends on the storage's order.
            List<CityWeather> list = findAllCityWeathers(context, true);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
            return null;
        }

        /**
         * Clears the current flag on listed rows through updates with the city and current flags
         * set, then marks the target as current. It returns false as soon as the target, compared
         * with CityWeather.equals, is already among the current rows.
         */
        public boolean setCurrentCityWeather(Context context, CityWeather cityWeather) {
            if (cityWeather != null) {
                List<CityWeather> list = findAllCityWeathers(context, true);
                if (list != null && list.size() >= 0) {
                    for (CityWeather weather : list) {
                        if (cityWeather.equals(weather)) {
                            return false;
                        } else {
                            weather.isCurrent = false;
                            updateCityWeather(context, weather, true, false,true);
                        }
                    }
                }
                cityWeather.isCurrent = true;
                updateCityWeather(context, cityWeather, true, false,true);
                return true;
            }
            return false;
        }

        public CityWeather findLocationCityWeather(Context context) {
            // Never returns null: a missing location record is replaced by new CityWeather(null).
            CityWeather cityWeather = findCityWeatherByCityID(context, CityWeather.LOACTION_CITYID);
            if (cityWeather == null) {
                cityWeather = new CityWeather(null);
            }
            return cityWeather;
        }

        public CityWeather findCityWeatherByCityID(Context context, int cityID) {
            List<CityWeather> list = findAllCityWeathers(context, cityID);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
            return null;
        }

        public List<CityWeather> findAllCityWeathers(Context context) {
            // -1 selects every record, because any negative id drops the selection.
            return findAllCityWeathers(context, -1);
        }

        private List<CityWeather> findAllCityWeathers(Context context, int cityID) {
            return findAllCityWeathersByKeyValue(context, cityID < 0 ? null : "cityid= ? ", cityID < 0 ? null : new String[]{cityID + ""});
        }

        private List<CityWeather> findAllCityWeathers(Context context, boolean isCurrent) {
            // The flag is matched against the string form of the middleware's current or
            // not-current constant.
            return findAllCityWeathersByKeyValue(context, "iscurrent= ? ", new String[]{isCurrent ? CityWeatherMiddleware.DB_VALUE_IS_CURRENT + "" : CityWeatherMiddleware.DB_VALUE_NOT_CURRENT + ""});
        }


        // 主app查询失败时，改为查询本应用自己的数据
        private List<CityWeather> findAllCityWeathersByKeyValue(Context context, String selection, String[] selectionArgs) {
            Uri queryUri = getContentProvider(context, true).mDataQueryUri;

            ContentResolver resolver = context.getContentResolver();
            Cursor query = resolver.query(queryUri, null, selection, selectionArgs, null);

            // A null cursor also comes back when the main app has no matching rows, because
            // convertCityWeatherCursor returns null for an empty result, so an empty main result
            // also triggers the query to this app's provider.
            if(query == null) {
                queryUri = ContentProviderUriUtil.getInstance(context).getOwnContentProviderConfig().mDataQueryUri;
                query = resolver.query(queryUri, null, selection, selectionArgs, null);
            }
            return CityWeatherDB.getInstance(context).cursor2List(context, query);
        }

        /**
         * isSelf chooses the target: true writes only to this app's provider, while false goes to
         * the main app and, through IS_SELF, asks it to propagate the change.
         */
        public void updateUnitConfig(Context context, WeatherDataUnit config, boolean isSelf) {
            Uri uri = getContentProvider(context, !isSelf).mUnitConfigUpdateUri;
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(WeatherDataUnit.DB_COLUMN_NAME_CLOCK_24, config.getClock());
            values.put(WeatherDataUnit.DB_COLUMN_NAME_DISTANCE, config.getDistance());
            values.put(WeatherDataUnit.DB_COLUMN_NAME_PREC, config.getPrec());
            values.put(WeatherDataUnit.DB_COLUMN_NAME_PRES, config.getPres());
            values.put(WeatherDataUnit.DB_COLUMN_NAME_SPEED, config.getSpeed());
            values.put(WeatherDataUnit.DB_COLUMN_NAME_TEMP, config.getTemp());
            values.put(WeatherDataUnit.DB_COLUMN_NAME_UPDATE_TIME, config.getUpdateTime());
            values.put(WeatherDataUnit.IS_SELF, isSelf);


            resolver.insert(uri, values);
        }

        /**
         * Reads only the first row, through the current-name columns of the converted cursor; with
         * no cursor or no rows it returns a default WeatherDataUnit.
         */
        public WeatherDataUnit getUnitConfig(Context context) {
            Uri uri = getContentProvider(context, true).mUnitConfigQueryUri;
            ContentResolver resolver = context.getContentResolver();

            Cursor query = resolver.query(uri, null, null, null, null);

            WeatherDataUnit config = new WeatherDataUnit();
            if (query != null && query.moveToFirst()) {
                config.setSpeed(query.getString(query.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_SPEED)));
                config.setTemp(query.getString(query.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_TEMP)));
                config.setDistance(query.getString(query.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_DISTANCE)));
                config.setPres(query.getString(query.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_PRES)));
                config.setPrec(query.getString(query.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_PREC)));
                config.setClock(query.getString(query.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_CLOCK_24)));
                config.setUpdateTime(query.getLong(query.getColumnIndex(WeatherDataUnit.DB_COLUMN_NAME_UPDATE_TIME)));

            }
            if(query != null && !query.isClosed()) {
                query.close();
            }
            return config;

        }

        /**
         * Mirrors updateUnitConfig for the timing settings; the provider's SDK branch reads the
         * same keys.
         */
        public void updateSDKConfig(Context context, SDKConfigUnit config, boolean isSelf) {
            Uri uri = getContentProvider(context, !isSelf).mSDKConfigUpdateUri;

            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(SDKConfigUnit.DB_COLUMN_NAME_AOTU_LOCATION_TIME, config.getAutoLocationTime());
            values.put(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_WEATHER_IIME, config.getUpdateWeatherTime());
            values.put(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_IIME, config.getUpdateTime());
            values.put(WeatherDataUnit.IS_SELF, isSelf);


            resolver.insert(uri, values);
        }

        /**
         * Returns a default SDKConfigUnit when the query yields no cursor or no rows, and
         * otherwise reads the first row.
         */
        public SDKConfigUnit getSDKConfig(Context context) {
            Uri uri = getContentProvider(context, true).mSDKConfigQueryUri;
            Log.d("ContentProviderHelper", "------uri---- " + uri.toString());
            ContentResolver resolver = context.getContentResolver();

            Cursor query = resolver.query(uri, null, null, null, null);

            SDKConfigUnit config = new SDKConfigUnit();
            if (query != null && query.moveToFirst()) {
                config.setAutoLocationTime(query.getLong(query.getColumnIndex(SDKConfigUnit.DB_COLUMN_NAME_AOTU_LOCATION_TIME)));
                config.setUpdateWeatherTime(query.getLong(query.getColumnIndex(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_WEATHER_IIME)));
                config.setUpdateTime(query.getLong(query.getColumnIndex(SDKConfigUnit.DB_COLUMN_NAME_UPDATE_IIME)));
            }
            if(query != null && !query.isClosed()) {
                query.close();
            }
            return config;
        }

        /**
         * Probes the main app by querying its unit-config URI. If that yields null, it resets the
         * main app and probes once more, then falls back to this app's own config. An empty unit
         * table at the main app also yields null and counts as unreachable.
         */
        private ContentProviderUriUtil.ContentProviderConfig getContentProvider(Context context, boolean isUseMainApp) {
            if (isUseMainApp) {
                ContentProviderUriUtil.ContentProviderConfig config = ContentProviderUriUtil.getInstance(context).getMainContentProviderConfig();
                ContentResolver resolver = context.getContentResolver();
                Cursor c = resolver.query(config.mUnitConfigQueryUri, null, null, null, null);

                if(c == null){
                    SDKContext.resetMainApp();
                    config = ContentProviderUriUtil.getInstance(context).getMainContentProviderConfig();
                    c = resolver.query(config.mUnitConfigQueryUri, null, null, null, null);
                    if(c == null) {
                        return ContentProviderUriUtil.getInstance(context).getOwnContentProviderConfig();
                    }
                }

                // The probe cursor is closed here, because only whether it was null matters.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                return config;
            } else {
                return ContentProviderUriUtil.getInstance(context).getOwnContentProviderConfig();
            }
        }
    }

}
