/*
 * Persists the brief report state in the private SharedPreferences file "brief_report": the
 * morning and night switches, per-slot call counters, running totals of reports shown, and the
 * date the counters belong to. Each getter and setter opens the file by name, so the state is
 * shared by all callers and survives process restarts.
 */
package com.renrafen.lib.report;

import android.content.Context;

/**
 * @Description 简报偏好设置类
 */

class BriefReportPreference {
    // 简报开关是否打开（早上）
    public static boolean isMorningSwitchOn(Context context) {
        // Defaults to true, so both reports stay on until they are disabled.
        return context.getSharedPreferences("brief_report", Context.MODE_PRIVATE).getBoolean("morning_switch_on", true);
    }

    // 设置简报开关是否打开(早上)
    public static void setMorningSwitchOn(Context context, boolean status) {
        // Setters use commit(), which writes synchronously on the calling thread; its success flag
        // is dropped.
        context.getSharedPreferences("brief_report", Context.MODE_PRIVATE).edit().putBoolean("morning_switch_on", status).commit();
    }

    // 简报开关是否打开（晚上）
    public static boolean isNightSwitchOn(Context context) {
        return context.getSharedPreferences("brief_report", Context.MODE_PRIVATE).getBoolean("night_switch_on", true);
    }

    // 设置简报开关是否打开(晚上)
    public static void setNightSwitchOn(Context context, boolean status) {
        context.getSharedPreferences("brief_report", Context.MODE_PRIVATE).edit().putBoolean("night_switch_on", status).commit();
    }

    // 在早上6点到10点之间，用户开锁的次数
    public static int getMorningUnlockTimes(Context context) {
        // Counters default to 0 when missing, and BriefReportManager keeps them within 0 to 2.
        return context.getSharedPreferences("brief_report", Context.MODE_PRIVATE).getInt("unlock_times_in_morning", 0);
    }

    // 在晚上19点到23点之间，用户开锁的次数
    public static int getNightUnlockTimes(Context context) {
        return context.getSharedPreferences("brief_report", Context.MODE_PRIVATE).getInt("unlock_times_in_night", 0);
    }

    //  设置在早上6点到10点之间，用户开锁的次数
    public static void setMorningUnlockTimes(Context context, int times) {
        context.getSharedPreferences("brief_report", Context.MODE_PRIVATE).edit().putInt("unlock_times_in_morning", times).commit();
    }

    // 设置在晚上19点到23点之间，用户开锁的次数
    public static void setNightUnlockTimes(Context context, int times) {
        context.getSharedPreferences("brief_report", Context.MODE_PRIVATE).edit().putInt("unlock_times_in_night", times).commit();
    }

    // 设置早上显示简报的次数
    public static void setMorningReportTime(Context context, int reportTime) {
        // Keys are read back exactly as written, including this one's spelling. Renaming a key
        // would make the values already stored unreadable.
        context.getSharedPreferences("brief_report", Context.MODE_PRIVATE).edit().putInt("show_moring_report_time", reportTime).commit();
    }

    public static int getMorningReportTime(Context context) {
        return context.getSharedPreferences("brief_report", Context.MODE_PRIVATE).getInt("show_moring_report_time", 0);
    }

    public static void setNightReportTime(Context context, int reportTime) {
        context.getSharedPreferences("brief_report", Context.MODE_PRIVATE).edit().putInt("show_night_report_time", reportTime).commit();
    }

    public static int getNightReportTime(Context context) {
        return context.getSharedPreferences("brief_report", Context.MODE_PRIVATE).getInt("show_night_report_time", 0);
    }

    public static String getCurrentDate(Context context) {
        // Returns an empty string when never set, which BriefReportManager treats as the first
        // run.
        return context.getSharedPreferences("brief_report", Context.MODE_PRIVATE).getString("report_current_date", "");
    }
    public static void setCurrentDate(Context context, String date) {
        context.getSharedPreferences("brief_report", Context.MODE_PRIVATE).edit().putString("report_current_date", date).commit();
    }
}
