/*
 * Reads and writes the launcher's settings and one-time flags in a single private preferences
 * file, with most getters returning a fixed default when a key is absent. Setters write with
 * either commit, which blocks until the write is done, or apply, which queues the write and
 * returns at once. A few methods combine values: the hidden-apps gesture helpers place and later
 * find "open_hidden_app" among the second-level swipes, recordDailyUsage keeps per-feature daily
 * counts, and checkNewDay detects calendar-day changes. Two flags take their default group from
 * AbTestPrefs, and setWorkspaceEffect also updates EffectManager's static state.
 */
package com.renrafen.launcher.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.effects.EffectManager;
import com.elvishew.xlog.XLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class LauncherPrefs {
    /**
     * Every accessor opens the file by name through the Context. The platform caches the instance,
     * so all calls in the process share one in-memory map.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("launcher_sp", Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new Editor, so only puts chained on one editor are written together.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    /**
     * Returns group 1 or 2, saved under "test_abc_test_persuade_type_new_2" on the first call and
     * fixed after that.
     */
    public static int getPersuadeType(Context context) {
        return AbTestPrefs.pickBucket(context, "abc_test_persuade_type_new", 2);
    }

    //==========Settings-start=============
    public static int getDrawerOrientation(Context context) {
        // Returns 0 when no orientation has been saved.
        return getPrefs(context).getInt("drawer_orientation", 0);
    }

    public static void setDrawerOrientation(Context context, int drawerOrientation) {
        getEditor(context).putInt("drawer_orientation", drawerOrientation).commit();
    }

    public static int getWorkspaceEffect(Context context) {
        // Returns effect 6 when the user has never chosen one.
        return getPrefs(context).getInt("workspace_effect", 6);
    }

    public static void setWorkspaceEffect(Context context, int workspaceEffect) {
        // The value is persisted first. EffectManager's static configured value is then replaced
        // and resolveEffect is called, so the running launcher switches effect without reading the
        // preference again.
        getEditor(context).putInt("workspace_effect", workspaceEffect).apply();
        EffectManager.configuredEffect = workspaceEffect;
        EffectManager.resolveEffect();
    }

    public static int getWorkspaceRows(Context context) {
        // -1 means no row count has been saved. A stored -1 cannot be told apart from an absent
        // key.
        return getPrefs(context).getInt("workspace_rows", -1);
    }

    public static void setWorkspaceRows(Context context, int rows) {
        getEditor(context).putInt("workspace_rows", rows).apply();
    }

    public static int getWorkspaceColumns(Context context) {
        return getPrefs(context).getInt("workspace_columns", -1);
    }

    public static void setWorkspaceColumns(Context context, int columns) {
        getEditor(context).putInt("workspace_columns", columns).apply();
    }

    public static int getFolderRows(Context context) {
        return getPrefs(context).getInt("folder_rows", -1);
    }

    public static void setFolderRows(Context context, int rows) {
        getEditor(context).putInt("folder_rows", rows).apply();
    }

    public static int getFolderColumns(Context context) {
        return getPrefs(context).getInt("folder_columns", -1);
    }

    public static void setFolderColumns(Context context, int columns) {
        getEditor(context).putInt("folder_columns", columns).apply();
    }

    public static float getWorkspaceIconSizePercent(Context context) {
        // Returns 1f when no size has been saved.
        return getPrefs(context).getFloat("w_icon_size_percent", 1f);
    }

    public static void setWorkspaceIconSizePercent(Context context, float percent) {
        getEditor(context).putFloat("w_icon_size_percent", percent).apply();
    }

    public static float getWorkspaceIconTextSizePercent(Context context) {
        return getPrefs(context).getFloat("w_icon_text_size_percent", 1f);
    }

    public static void setWorkspaceIconTextSizePercent(Context context, float percent) {
        getEditor(context).putFloat("w_icon_text_size_percent", percent).apply();
    }

    public static float getDrawerIconSizePercent(Context context) {
        return getPrefs(context).getFloat("drawer_icon_size_percent", 1f);
    }

    public static void setDrawerIconSizePercent(Context context, float percent) {
        getEditor(context).putFloat("drawer_icon_size_percent", percent).apply();
    }

    public static float getDrawerIconTextSizePercent(Context context) {
        return getPrefs(context).getFloat("drawer_icon_text_size_percent", 1f);
    }

    public static void setDrawerIconTextSizePercent(Context context, float percent) {
        getEditor(context).putFloat("drawer_icon_text_size_percent", percent).apply();
    }

    public static int getAllAppSortType(Context context) {
        return getPrefs(context).getInt("all_app_sort_type", 0);
    }

    public static void setAllAppSortType(Context context, int sortType) {
        // The boolean result of commit is ignored, so a failed write is not reported to the
        // caller.
        getEditor(context).putInt("all_app_sort_type", sortType).commit();
    }

    public static String getSkinPkgName(Context context) {
        // Returns null, not an empty string, when no skin package has been saved.
        return getPrefs(context).getString("skin_pkg_name", null);
    }

    public static void setSkinPkgName(Context context, String skinPkgName) {
        getEditor(context).putString("skin_pkg_name", skinPkgName).commit();
    }

    public static int getDrawerRows(Context context) {
        return getPrefs(context).getInt("drawer_rows", -1);
    }

    public static void setDrawerRows(Context context, int rows) {
        getEditor(context).putInt("drawer_rows", rows).apply();
    }

    public static int getDrawerColumns(Context context) {
        return getPrefs(context).getInt("drawer_columns", -1);
    }

    public static void setDrawerColumns(Context context, int columns) {
        getEditor(context).putInt("drawer_columns", columns).apply();
    }

    public static int getHotseatNum(Context context) {
        // Returns -1 when no hotseat count is stored.
        return getPrefs(context).getInt("hotseat_num", -1);
    }

    public static float getHotseatIconSizePercent(Context context) {
        return getPrefs(context).getFloat("hotseat_icon_size_percent", 1f);
    }

    public static void setHotseatIconSizePercent(Context context, float percent) {
        getEditor(context).putFloat("hotseat_icon_size_percent", percent).apply();
    }

    public static boolean isNeedSetNewSkin(Context context) {
        // This flag is written with commit, so a value set just before a read in another component
        // is already on disk.
        return getPrefs(context).getBoolean("need_set_new_skin", false);
    }

    public static void setNeedSetNewSkin(Context context, boolean needSetNewSkin) {
        getEditor(context).putBoolean("need_set_new_skin", needSetNewSkin).commit();
    }

    public static void setLastGuideSetDefaultTime(Context context, long lastGuideSetDefaultTime) {
        // Stored as a millisecond timestamp chosen by the caller.
        getEditor(context).putLong("last_guide_set_default_time", lastGuideSetDefaultTime).apply();
    }

    //==========Settings-end=============

    //==========Drawer-start=============
    public static boolean isDrawerGuideShown(Context context) {
        // Returns false until setDrawerGuideShown(true) is called.
        return getPrefs(context).getBoolean("drawer_guide_has_show", false);
    }

    public static void setDrawerGuideShown(Context context, boolean drawerGuideShow) {
        getEditor(context).putBoolean("drawer_guide_has_show", drawerGuideShow).apply();
    }
    //==========Drawer-end=============

    public static boolean isClockWeatherTomorrow(Context context) {
        // Returns true when the user has never changed this option.
        return getPrefs(context).getBoolean("clock_weather_tomorrow", true);
    }

    public static void setClockWeatherTomorrow(Context context, boolean clockWeatherTomorrow) {
        getEditor(context).putBoolean("clock_weather_tomorrow", clockWeatherTomorrow).commit();
    }

    public static long getFirstOpenTime(Context context) {
        // -1 means no first-open time has been recorded yet.
        return getPrefs(context).getLong("first_open_time", -1);
    }

    public static void setFirstOpenTime(Context context, long firstOpenTime) {
        getEditor(context).putLong("first_open_time", firstOpenTime).commit();
    }

    public static int getHomeScreenIndex(Context context) {
        // 默认显示主页
        return getPrefs(context).getInt("home_screen_index", 0);
    }

    public static void setHomeScreenIndex(Context context, int index) {
        // Written with apply, so the index is visible in memory at once, while the disk write
        // finishes later.
        getEditor(context).putInt("home_screen_index", index).apply();
    }

    //用户渠道
    public static String getInstallReferrer(Context context) {
        // 默认返回空
        return getPrefs(context).getString("install_referrer", "");
    }

    /**
     * Stores the referrer as given. The getter returns "" rather than null when nothing is saved.
     */
    public static void setInstallReferrer(Context context, String referrer) {
        getEditor(context).putString("install_referrer", referrer).apply();
    }


    //=======================gesture-start=====================

    public static String getIntentSwipeUp1(Context context) {
        // By default, swipe up opens the drawer and swipe down opens global search. The double tap
        // and all four second-level swipes default to "disabled".
        return getPrefs(context).getString("intent_swipe_up1", "open_drawer");
    }

    public static void setIntentSwipeUp1(Context context, String value) {
        getEditor(context).putString("intent_swipe_up1", value).apply();
    }

    public static String getIntentSwipeDown1(Context context) {
        return getPrefs(context).getString("intent_swipe_down1", "global_search");
    }

    public static void setIntentSwipeDown1(Context context, String value) {
        getEditor(context).putString("intent_swipe_down1", value).apply();
    }

    public static String getIntentDoubleTap(Context context) {
        return getPrefs(context).getString("intent_double_tap", "disabled");
    }

    public static void setIntentDoubleTap(Context context, String value) {
        getEditor(context).putString("intent_double_tap", value).apply();
    }

    public static String getIntentSwipeUp2(Context context) {
        return getPrefs(context).getString("intent_swipe_up2", "disabled");
    }

    public static void setIntentSwipeUp2(Context context, String value) {
        // The second-level swipes are written with commit, so initHideAppsGesture sees each change
        // before it sets its done-flag.
        getEditor(context).putString("intent_swipe_up2", value).commit();
    }

    public static String getIntentSwipeDown2(Context context) {
        return getPrefs(context).getString("intent_swipe_down2", "disabled");
    }

    public static void setIntentSwipeDown2(Context context, String value) {
        getEditor(context).putString("intent_swipe_down2", value).commit();
    }

    public static String getIntentSwipeLeft2(Context context) {
        return getPrefs(context).getString("intent_swipe_left2", "disabled");
    }

    public static void setIntentSwipeLeft2(Context context, String value) {
        getEditor(context).putString("intent_swipe_left2", value).commit();
    }

    public static String getIntentSwipeRight2(Context context) {
        return getPrefs(context).getString("intent_swipe_right2", "disabled");
    }

    public static void setIntentSwipeRight2(Context context, String value) {
        getEditor(context).putString("intent_swipe_right2", value).commit();
    }

    /**
     * 标记用户是否通过手势打开过隐藏应用
     */
    public static boolean hasOpenedHideAppByGesture(Context context) {
        // Returns false until markHideAppByGestureOpened is called. Nothing in this class clears
        // it.
        return getPrefs(context).getBoolean("key_opened_hide_app_by_gesture", false);
    }

    public static void markHideAppByGestureOpened(Context context) {
        getEditor(context).putBoolean("key_opened_hide_app_by_gesture", true).apply();
    }

    public static boolean isHideAppShow(Context context) {
        return getPrefs(context).getBoolean("intent_hide_app_show", false);
    }

    public static void setHideAppShow(Context context, Boolean isHideAppsShow) {
        // The Boolean is unboxed when passed to putBoolean, so a null argument throws
        // NullPointerException.
        getEditor(context).putBoolean("intent_hide_app_show", isHideAppsShow).apply();
    }

    /**
     * 初始化手势
     *
     * @param context
     */
    public static void initHideAppsGesture(Context context) {
        // Runs its body once per install. key_hide_apps_be_set is written after the first pass
        // even if no slot was free, so later calls never reassign "open_hidden_app" after the user
        // changes gestures.
        if (!getPrefs(context).getBoolean("key_hide_apps_be_set", false)) {
            // Free second-level slots are tried in the order up, down, right, left, and only the
            // first "disabled" one is taken. If all four are bound, no gesture opens hidden apps.
            if (TextUtils.equals("disabled", getIntentSwipeUp2(context))) {
                setIntentSwipeUp2(context, "open_hidden_app");
            } else if (TextUtils.equals("disabled", getIntentSwipeDown2(context))) {
                setIntentSwipeDown2(context, "open_hidden_app");
            } else if (TextUtils.equals("disabled", getIntentSwipeRight2(context))) {
                setIntentSwipeRight2(context, "open_hidden_app");
            } else if (TextUtils.equals("disabled", getIntentSwipeLeft2(context))) {
                setIntentSwipeLeft2(context, "open_hidden_app");
            }
            getEditor(context).putBoolean("key_hide_apps_be_set", true).commit();
        }
    }

    public static SwipeDirection getHideAppsSwipeDirection(Context context) {
        // Checks in the same order as initHideAppsGesture and returns the first swipe bound to
        // "open_hidden_app". It returns null when none is bound, so callers must handle null.
        SwipeDirection swipeDirection = null;
        if (TextUtils.equals("open_hidden_app", getIntentSwipeUp2(context))) {
            swipeDirection = SwipeDirection.SWIPE_UP;
        } else if (TextUtils.equals("open_hidden_app", getIntentSwipeDown2(context))) {
            swipeDirection = SwipeDirection.SWIPE_DOWN;
        } else if (TextUtils.equals("open_hidden_app", getIntentSwipeRight2(context))) {
            swipeDirection = SwipeDirection.SWIPE_RIGHT;
        } else if (TextUtils.equals("open_hidden_app", getIntentSwipeLeft2(context))) {
            swipeDirection = SwipeDirection.SWIPE_LEFT;
        }
        return swipeDirection;
    }
    //=======================gesture-end=====================


    public static long getSkinChangeTimestamp(Context context) {
        // Returns 0 when no skin change has been recorded.
        return getPrefs(context).getLong("skin_change_timestamp", 0);
    }

    public static void setSkinChangeTimestamp(Context context, long timestamp) {
        getEditor(context).putLong("skin_change_timestamp", timestamp).commit();
    }


    /**
     * 记录每日的使用次数和天数
     *
     * @param context
     * @param type    使用类型
     * @return 0为times的次数, 1为days的天数
     */
    public static int[] recordDailyUsage(Context context, int type) {
        int[] value = {0, 0};
        String keyTimes = "";
        String keyDays = "";
        // Maps types 0 to 13 to a pair of keys: today's count and the day count. Any other type
        // matches no case and keeps the empty keys.
        switch (type) {
            case 0:
                keyTimes = "today_search_times";
                keyDays = "search_days";
                break;
            case 1:
                keyTimes = "today_gesture_times";
                keyDays = "gesture_days";
                break;
            case 2:
                keyTimes = "today_drawer_times";
                keyDays = "drawer_days";
                break;
            case 3:
                keyTimes = "today_weather_times";
                keyDays = "weather_days";
                break;
            case 4:
                keyTimes = "today_store_times";
                keyDays = "store_days";
                break;
            case 5:
                keyTimes = "today_settings_times";
                keyDays = "settings_days";
                break;
            case 6:
                keyTimes = "today_folder_open_times";
                keyDays = "folder_open_days";
                break;
            case 7:
                keyTimes = "today_add_widget_times";
                keyDays = "add_widget_days";
                break;

            case 8:
                keyTimes = "today_open_hiboard_times";
                keyDays = "open_hiboard_days";
                break;
            case 9:
                keyTimes = "today_click_hiboard_boost_times";
                keyDays = "click_hiboard_boost_days";
                break;
            case 10:
                keyTimes = "today_click_hiboard_battery_times";
                keyDays = "click_hiboard_battery_days";
                break;
            case 11:
                keyTimes = "today_click_hiboard_cpu_times";
                keyDays = "click_hiboard_cpu_days";
                break;
            case 12:
                keyTimes = "today_click_hiboard_junk_times";
                keyDays = "click_hiboard_junk_days";
                break;
            case 13:
                keyTimes = "today_click_one_key_boost_times";
                keyDays = "click_one_key_boost_days";
                break;
        }

        // The first-use timestamp key comes from the times key, for example
        // "today_search_times_use_time".
        String keyUseMill = keyTimes + "_use_time";


        // Today's count is increased before the day check. If a new day is detected below, this
        // increase is overwritten with 1.
        int times = getPrefs(context).getInt(keyTimes, 0);
        times += 1;
        getEditor(context).putInt(keyTimes, times).apply();

        long firstUseMill = getPrefs(context).getLong(keyUseMill, 0);
        // 0 means no first use has been recorded, so the timestamp is written only once per type.
        if (firstUseMill == 0L) {
            firstUseMill = System.currentTimeMillis();
            getEditor(context).putLong(keyUseMill, firstUseMill).apply();
        }
        // Elapsed days between now and the first use, as computed by DisplayUtils.daysBetween.
        int countDay = DisplayUtils.daysBetween(System.currentTimeMillis(), firstUseMill);
        // Defaults to 1, so on the first day countDay 0 + 1 is not greater than days and the count
        // is not reset.
        int days = LauncherPrefs.getPrefs(context).getInt(keyDays, 1);
        // A new day has started when countDay + 1 exceeds the stored days. For example, first use
        // 3 days ago (countDay 3) with stored days 2 makes days 4 and resets times to 1. days
        // therefore tracks the span since first use plus one.
        if (countDay + 1 > days) {
            days = countDay + 1;
            getEditor(context).putInt(keyDays, days).apply();
            //今天第一次使用，对应今天次数保存为1次（刚刚使用了一次）
            getEditor(context).putInt(keyTimes, 1).apply();
            times = 1;
        }
        // Index 0 holds today's count and index 1 holds the day count.
        value[0] = times;
        value[1] = days;
        Log.d("PreferencesLog", "day:" + days + "  times:" + times);
        return value;
    }


    public static boolean isShowSearchHistory(Context context) {
        // Returns true when the user has never turned history off.
        return getPrefs(context).getBoolean("show_search_history", true);
    }

    public static void setShowSearchHistory(Context context, boolean isShow) {
        getEditor(context).putBoolean("show_search_history", isShow).apply();
    }

    public static List<String> getSearchHistory(Context context) {
        // Entries are stored as one string joined with "<->". An entry that itself contains "<->"
        // comes back as several entries.
        String result = getPrefs(context).getString("search_history", "");
        if (TextUtils.isEmpty(result)) {
            // Returns null rather than an empty list when no history is stored. A non-null result
            // comes from Arrays.asList, which is fixed-size, so add and remove throw.
            return null;
        }
        return Arrays.asList(result.split("<->"));
    }

    public static void setSearchHistory(Context context, List<String> historyList) {

        String result = "";
        // A null or empty list is stored as "", which the getter then reports as null.
        if (historyList != null && !historyList.isEmpty()) {
            result = TextUtils.join("<->", historyList.toArray());
        }

        XLog.d("结果:" + result);

        getEditor(context).putString("search_history", result).apply();
    }


    /**
     * 根据当前日期判断当前进程生命周期是否有日期变化。
     */
    public static boolean checkNewDay(Context context) {

        // Overwritten on every path below, so its initial value never reaches the caller.
        boolean result = true;

        // 上次设置的最新时间。
        long newestDayNum = getPrefs(context).getLong("newest_day_num", 0L);
        // 当前时间
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives months 1 to 12.
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

        // year*10000 + month*100 + day gives a number that grows with each later calendar day,
        // because month*100 + day stays below 10000.
        long currentDayNum = buildDayNumber(nowYear, nowMonth, nowDay);

        // On the very first call today is saved, so the comparison below finds no change and
        // returns false.
        if (newestDayNum == 0L) {
            // 保存当前天数
            getEditor(context).putLong("newest_day_num", currentDayNum).commit();
            newestDayNum = currentDayNum;
        }


        // Only a strictly later day returns true and advances the saved day, so each day change is
        // reported once across all calls. If the clock moves back, the call returns false and
        // keeps the later saved day.
        if (currentDayNum > newestDayNum) {
            result = true;
            getEditor(context).putLong("newest_day_num", currentDayNum).commit();
        } else {
            result = false;
        }
        return result;
    }

    private static long buildDayNumber(int nowYear, int nowMonth, int nowDay) {
        // Computed in int and widened to long on return.
        return nowYear * 10000 + nowMonth * 100 + nowDay;
    }

    public static int getFirstVersionCode(Context context) {
        // Returns -1 when no first version code has been saved.
        return getPrefs(context).getInt("first_version_code", -1);
    }

    public static void setFirstVersionCode(Context context, int versionCode) {
        getEditor(context).putInt("first_version_code", versionCode).apply();
    }

    public static boolean isHiboardGuideShown(Context context) {
        return getPrefs(context).getBoolean("key_showed_hiboard_guide", false);
    }

    public static void setHiboardGuideShown(Context context, boolean showed) {
        getEditor(context).putBoolean("key_showed_hiboard_guide", showed).apply();
    }

    public static boolean isUseHiboard(Context context) {
        // Always runs the A/B pick, so the group is saved even when the user already has an
        // explicit choice.
        int bucket = AbTestPrefs.pickBucket(context, "hiboard", 2);
        Log.d("Hiboard_AB", String.valueOf(bucket));
        // An explicit choice wins. Otherwise hiboard is on only for group 1 of 2.
        return getPrefs(context).getBoolean("key_use_hiboard", bucket == 1);
    }

    public static void setUseHiboard(Context context, boolean use) {
        getEditor(context).putBoolean("key_use_hiboard", use).commit();
    }

    public static boolean isUseNotifyTool(Context context) {
        // Returns true when the user has never turned the notify tool off.
        return getPrefs(context).getBoolean("key_use_notify_tool", true);
    }

    public static void setUseNotifyTool(Context context, boolean use) {
        getEditor(context).putBoolean("key_use_notify_tool", use).commit();
    }

    public static boolean isFirstSetDefaultLauncherSuccess(Context context) {
        // This flag and the two after it are one-way: the mark methods only ever write true.
        return getPrefs(context).getBoolean("key_first_set_default_launcher_success", false);
    }

    public static void markFirstSetDefaultLauncherSuccess(Context context) {
        getEditor(context).putBoolean("key_first_set_default_launcher_success", true).commit();
    }

    public static boolean isDefaultGuideNotifyShown(Context context) {
        return getPrefs(context).getBoolean("key_showed_default_guide_notify", false);
    }

    public static void markDefaultGuideNotifyShown(Context context) {
        getEditor(context).putBoolean("key_showed_default_guide_notify", true).commit();
    }

    public static boolean isFirstLauncherSelectorShown(Context context) {
        return getPrefs(context).getBoolean("key_showed_first_launcher_selector", false);
    }

    public static void markFirstLauncherSelectorShown(Context context) {
        getEditor(context).putBoolean("key_showed_first_launcher_selector", true).commit();
    }

    public static long getNotifySetDefaultVersionUpdateTime(Context context) {
        // Read lazily: the first call stores the current time, and later calls return that same
        // time.
        long notifySetDefaultVersionUpdateTime = getPrefs(context).getLong("KEY_NOTIFY_SET_DEFAULT_VERSION_UPDATE_TIME", 0);
        if (notifySetDefaultVersionUpdateTime == 0) {
            notifySetDefaultVersionUpdateTime = System.currentTimeMillis();
            setNotifySetDefaultVersionUpdateTime(context, notifySetDefaultVersionUpdateTime);
        }
        return notifySetDefaultVersionUpdateTime;
    }

    private static void setNotifySetDefaultVersionUpdateTime(Context context, long time) {
        getEditor(context).putLong("KEY_NOTIFY_SET_DEFAULT_VERSION_UPDATE_TIME", time).commit();
    }

    /**
     * synchronized keeps concurrent appends in this process from reading the same old path and
     * losing an action. Actions are joined with no separator.
     */
    public synchronized static void appendDefaultGuidePath(Context context, String action) {
        String key = "KEY_DEFAULT_GUIDE_PATH";
        String defaultGuidePath = getPrefs(context).getString(key, "");
        String toSave = defaultGuidePath + action;
        getEditor(context).putString(key, toSave).commit();
    }

    public static String getDefaultGuidePath(Context context) {
        String key = "KEY_DEFAULT_GUIDE_PATH";
        // Returns "" when no action has been appended yet.
        return getPrefs(context).getString(key, "");
    }

    public synchronized static void markOldUserCreateFlashLight(Context context) {
        getEditor(context).putBoolean("KEY_OLD_USER_CREATE_FLASH_LIGHT", true).commit();
    }

    public static boolean isOldUserCreateFlashLight(Context context) {
        // Returns false until markOldUserCreateFlashLight is called.
        return getPrefs(context).getBoolean("KEY_OLD_USER_CREATE_FLASH_LIGHT", false);
    }

    public static boolean isHandleToChangeWidgetType(Context context) {
        return getPrefs(context).getBoolean("key_handle_to_change_widget_type", false);
    }

    public static void markHandleToChangeWidgetType(Context context) {
        getEditor(context).putBoolean("key_handle_to_change_widget_type", true).apply();
    }

    public static String getHideAppsPatternPwd(Context context) {
        // Returns null when no pattern has been saved.
        return getPrefs(context).getString("HIDE_APPS_PATTERN_PWD", null);
    }

    public static void setHideAppsPatternPwd(Context context, String pwd) {
        getEditor(context).putString("HIDE_APPS_PATTERN_PWD", pwd).commit();
    }

    public static boolean isShowPwdPattern(Context context) {
        // Returns true when never set.
        return getPrefs(context).getBoolean("SHOW_PWD_PATTERN", true);
    }

    public static void setShowPwdPattern(Context context, boolean show) {
        getEditor(context).putBoolean("SHOW_PWD_PATTERN", show).apply();
    }

    public static boolean isGuideMatrixShown(Context context, String key) {
        // Each guide uses its own key, "KEY_GUIDE_MATRIX_" + key, and reads true until set.
        return getPrefs(context).getBoolean("KEY_GUIDE_MATRIX_" + key, true);
    }

    public static void setGuideMatrixShown(Context context , String key, boolean state) {
        getEditor(context).putBoolean("KEY_GUIDE_MATRIX_" + key, state).commit();
    }

    public static boolean isShouldShowGuideRating(Context context) {
        // Returns true when never set.
        return getPrefs(context).getBoolean("KEY_SHOULD_SHOW_GUIDE_RATING", true);
    }

    public static void setShouldShowGuideRating(Context context, boolean should) {
        getEditor(context).putBoolean("KEY_SHOULD_SHOW_GUIDE_RATING", should).apply();
    }

    public static long getGuideRatingLastShowTime(Context context) {
        // 0L means the rating guide has not been shown yet.
        return getPrefs(context).getLong("KEY_GUIDE_RATING_LAST_SHOW_TIME", 0L);
    }

    public static void setGuideRatingLastShowTime(Context context, long time) {
        getEditor(context).putLong("KEY_GUIDE_RATING_LAST_SHOW_TIME", time).apply();
    }

    public static int getPersuadeCount(Context context) {
        return getPrefs(context).getInt("PERSUADE_COUNT", 0);
    }

    public static void incrementPersuadeCount(Context context) {
        // Starts from 0 when unset, so the first call stores 1.
        int count = getPersuadeCount(context);
        getEditor(context).putInt("PERSUADE_COUNT", ++count).apply();
    }

    public static void markFirstSelectDefaultLauncherTime(Context context) {
        // Writes the current time on every call, replacing any earlier value.
        getEditor(context).putLong("FIRST_SELECT_DEFAULT_LAUNCHER", System.currentTimeMillis()).apply();
    }

    public static Boolean getLtvUser(Context context) {
        // The stored value has three states: -1 (also the default when absent) maps to null, 1
        // maps to true, and any other int maps to false.
        int storedValue = getPrefs(context).getInt("LTV_USER", -1);
        if (storedValue == -1) {
            return null;
        } else {
            return storedValue == 1;
        }
    }

    public static boolean isDialerNeedShow(Context context) {
        // Returns true when never set.
        return getPrefs(context).getBoolean("KEY_DIALER_NEED_SHOW", true);
    }

    public static void setDialerNeedShow(Context context, boolean show) {
        // Same as getEditor(context).putBoolean(...).apply().
        getPrefs(context).edit().putBoolean("KEY_DIALER_NEED_SHOW", show).apply();
    }

    public static boolean isDialerNeedMsg(Context context) {
        // Returns true when never set.
        return getPrefs(context).getBoolean("KEY_DIALER_NEED_MSG", true);
    }

    public static void setDialerNeedMsg(Context context, boolean msg) {
        getPrefs(context).edit().putBoolean("KEY_DIALER_NEED_MSG", msg).apply();
    }

    public static Boolean isFirstSetStaticWallpaper(Context context) {
        // The primitive result is boxed, so this never returns null.
        return getPrefs(context).getBoolean("IS_FIRST_SET_STATIC_WALLPAPER", true);
    }

    public static void setFirstSetStaticWallpaper(Context context, boolean isFirstSet) {
        getEditor(context).putBoolean("IS_FIRST_SET_STATIC_WALLPAPER", isFirstSet).apply();
    }

    public static Boolean hasShownAnyWallpaper(Context context) {
        // Returns false until a wallpaper has been recorded as shown.
        return getPrefs(context).getBoolean("HAS_SHOWN_ANY_WALLPAPER", false);
    }

    public static void setHasShownAnyWallpaper(Context context, boolean isShow) {
        getEditor(context).putBoolean("HAS_SHOWN_ANY_WALLPAPER", isShow).commit();
    }

    public static boolean isSaveRecentApp(Context context) {
        // Returns false when never set.
        return LauncherPrefs.getPrefs(context).getBoolean("IS_SAVE_RECENT_APP", false);
    }

    public static void setSaveRecentApp(Context context, boolean isSave) {
        getEditor(context).putBoolean("IS_SAVE_RECENT_APP", isSave).apply();
    }

    // 打开隐藏应用的手势方向
    public enum SwipeDirection {
        SWIPE_UP,
        SWIPE_DOWN,
        SWIPE_RIGHT,
        SWIPE_LEFT
    }
}
